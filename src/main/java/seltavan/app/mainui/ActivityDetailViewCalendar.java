/*
 * Shows the details of one calendar event. onStart reads the serialized event and an optional open
 * date from the intent extras, then fetches the full details through CalendarService. If the
 * request fails, it falls back to cached data carried by the error, or shows a toast when there is
 * none. The result is turned into an EventDetailsModel, which updateUI spreads over the bound
 * views, the description block, the three attachment lists and the web-link rows. The static
 * openThis overloads build the extras bundle that onStart expects, and onDestroy disposes every
 * subscription held in the shared CompositeDisposable.
 */
package seltavan.app.mainui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.calendarDetails.CalendarEventAttachmentsListView;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentBooking;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentElement;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentPlan;
import seltavan.app.model.jsonclasses.AttendanceDetails;
import seltavan.app.model.jsonclasses.BaseJsonClass;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.CalendarEventDetails;
import seltavan.app.model.jsonclasses.CalendarEventV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;

import org.joda.time.DateTime;

public class ActivityDetailViewCalendar extends BaseActivity {

    /**
     * Outer content layout, kept GONE while a request is in flight and made VISIBLE only once
     * updateUI has data to show.
     */
    @BindView(R.id.list_view_with_pagination)
    LinearLayout container;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.calendar_start_text)
    TextView calendarStarts;

    @BindView(R.id.calendar_end_text)
    TextView calendarEnds;

    @BindView(R.id.calendar_content)
    TextView calendarText;

    @BindView(R.id.calendar_go_to_web)
    LinearLayout calendarGoToWeb;

    @BindView(R.id.description_header)
    TextView descriptionHeader;

    /**
     * Holds courseHeaderText; createDetailsModelFromEvent may hide it, and updateUI reads its
     * visibility to decide whether to fill the text.
     */
    @BindView(R.id.course_header_text_section)
    LinearLayout courseHeaderTextSection;

    @BindView(R.id.course_header)
    TextView courseHeader;

    @BindView(R.id.course_header_text)
    TextView courseHeaderText;

    @BindView(butterknife.R.id.icon)
    ImageView icon;

    @BindView(R.id.calendar_check_attendance)
    LinearLayout calendarAttendance;

    @BindView(R.id.calendar_content_show_full_desc)
    Button calendarShowFullDescription;

    @BindView(R.id.attached_resources_list)
    CalendarEventAttachmentsListView attachedResourcesList;

    @BindView(R.id.attached_plans_list)
    CalendarEventAttachmentsListView attachedPlansList;

    @BindView(R.id.attached_bookings_list)
    CalendarEventAttachmentsListView attachedBookingsList;

    /**
     * Collects every detail request so onDestroy can dispose them together; once disposed, results
     * that arrive later are not delivered to this activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Bundle keys shared by the openThis overloads that write the extras and onStart that reads
     * them back.
     */
    private static final String KEY_DATA = "key_data";
    private static final String KEY_DATA_OPEN_DATE = "key_data_open_date";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar_detail_view);

        // The back arrow in the custom toolbar goes through onBackPressed, so it gets the same
        // slide-out transition as the system back key.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean data) {
                super.invoke(data);
                ActivityDetailViewCalendar.this.onBackPressed();
            }
        });

    }

    /**
     * Loading sits in onStart rather than onCreate, so the details are fetched again each time the
     * activity returns to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // getExtras() is dereferenced directly, so the activity must be started with extras; every
        // openThis overload puts at least KEY_DATA.
        BaseJsonClass data = (BaseJsonClass) getIntent().getExtras().getSerializable(KEY_DATA);
        DateTime dataOpenDate = (DateTime) getIntent().getExtras().getSerializable(KEY_DATA_OPEN_DATE);

        // A missing open date falls back to the current moment, so later code, including
        // buildGoToWeb, receives a non-null openDate from this path.
        if (dataOpenDate == null)
            dataOpenDate = new DateTime();

        // Only two event types are handled: CalendarEventV2 supplies getEventId and
        // CalendarEventCourse supplies getId. Any other type, or null, starts no request and
        // leaves the screen unfilled.
        if (data instanceof CalendarEventV2)
            loadCalendarDetailsFromAPI(((CalendarEventV2) data).getEventId(), dataOpenDate);

        if (data instanceof CalendarEventCourse) {
            CalendarEventCourse thisCourseEvent = (CalendarEventCourse) data;
            loadCalendarDetailsFromAPI(thisCourseEvent.getId(), dataOpenDate);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    /**
     * Hides the content, subscribes to the single-event request, and routes both a fresh result
     * and a cached fallback through gotCalendarEventDetails.
     */
    private void loadCalendarDetailsFromAPI(Integer eventId, DateTime openDate){

        // Hide before we have access to data
        container.setVisibility(View.GONE);

        CalendarService calendarService = RetrofitSingleton.getAuth().create(CalendarService.class);
        compositeDisposable.add(calendarService.getSingleEventDetails(eventId)
                .subscribe(data -> gotCalendarEventDetails(data, openDate), throwable -> {

                    // On failure, the error may still carry a cached CalendarEventDetails; when it
                    // does, the screen is filled from it instead of reporting a failure.
                    CalendarEventDetails dataFromCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CalendarEventDetails.class, throwable);

                    if(dataFromCache != null){
                        gotCalendarEventDetails(dataFromCache, openDate);
                    } else {
                        Toast.makeText(ActivityDetailViewCalendar.this, getString(R.string.we_were_unabled_to_retrieve_items), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Builds the view model and also changes the course header views as a side effect, so it must
     * run before updateUI checks courseHeaderTextSection. The header defaults to the course label
     * and becomes the project label for "Project" events.
     */
    private EventDetailsModel createDetailsModelFromEvent(CalendarEventDetails calendarEventDetails, DateTime openDate) {

        String calendarTitle = calendarEventDetails.getTitleToDisplay();
        String header = TextUtils.getStandardOrHigherEducationString(R.string.course);
        String subText = calendarEventDetails.getLocationFriendlyName();
        String color = calendarEventDetails.getLocationColor();
        String textToDisplay = calendarEventDetails.getDescription();
        AttendanceDetails details = calendarEventDetails.getAttendanceDetails();

        // getEventType() is dereferenced, so the event type must not be null; the comparison
        // ignores case, so "project" also matches.
        if(calendarEventDetails.getEventType().equalsIgnoreCase("Project")){
            header = TextUtils.getStandardOrHigherEducationString(R.string.project);
        }
        // A personal event with an empty title gets a fallback title chosen by the
        // hide-personal-word flag, and always gets the type label as header and the personal
        // subtitle as subtext.
        if(calendarEventDetails.getEventType().equalsIgnoreCase("Personal")){
            if(calendarTitle.isEmpty()){
                if(calendarEventDetails.getHidePersonalWordForPersonalEvent())
                    calendarTitle = getString(R.string.events_title_detail);
                else
                    calendarTitle = getActivity().getString(R.string.calendar_subtitle_personal);
            toolbar.setTitleText(calendarTitle);
            }

            header = getActivity().getString(R.string.type);
            subText = getActivity().getString(R.string.calendar_subtitle_personal);
        }

        // When the flag is set, both the course header and its text section are hidden for any
        // event type, so updateUI skips filling courseHeaderText.
        if(calendarEventDetails.getHidePersonalWordForPersonalEvent()){
            this.courseHeader.setVisibility(View.GONE);
            this.courseHeaderTextSection.setVisibility(View.GONE);
        }
        else
            this.courseHeader.setText(header);

        return new EventDetailsModel(
                calendarEventDetails.getFromDate(),
                calendarEventDetails.getToDate(),
                openDate,
                textToDisplay,
                calendarEventDetails.getImportDescription(),
                calendarTitle,
                color,
                subText,
                details,
                calendarEventDetails.getHasMoreContent(),
                calendarEventDetails.getEventUrl(),
                calendarEventDetails.getPlanLinks(),
                calendarEventDetails.getBookings(),
                calendarEventDetails.getElementLinks()
        );
    }


    /**
     * Shared sink for live and cached results.
     */
    private void gotCalendarEventDetails(CalendarEventDetails data, DateTime openDate){
        updateUI(createDetailsModelFromEvent(data, openDate));
    }

    /**
     * Order matters here: the visibility check on courseHeaderTextSection relies on
     * createDetailsModelFromEvent having already run.
     */
    private void updateUI(EventDetailsModel model){
        container.setVisibility(View.VISIBLE);

        this.setTitle(model.getEventTitle());
        this.toolbar.setTitleText(model.getEventTitle());

        if (courseHeaderTextSection.getVisibility() == View.VISIBLE) {
            courseHeaderText.setText(model.getHeaderText());
        }

        // The attendance row is shown only when there are attendance details and they include a
        // page URL; otherwise it keeps its layout visibility.
        if (model.getAttendanceDetails() != null && model.getAttendanceDetails().getKeepAttendancePageUrl() != null) {
            buildAttendance(model.getAttendanceDetails().getKeepAttendancePageUrl());
        }

        calendarStarts.setText(DateTimeUtils.getCalendarDetailViewDateFormatTitle(getApplicationContext(), new DateTime(model.getFromDate())));
        calendarEnds.setText(DateTimeUtils.getCalendarDetailViewDateFormatTitle(getApplicationContext(), new DateTime(model.getToDate())));

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // location colour must be a form it accepts, such as "#RRGGBB".
        icon.getBackground().setColorFilter(Color.parseColor(model.getLocationColor()), PorterDuff.Mode.SRC);

        // Sums the three attachment arrays, which must all be non-null. For example, 0 element
        // links, 2 plans and 0 bookings give 2, so attachmentsEmpty is false.
        boolean attachmentsEmpty = (model.getElementLinks().length + model.getPlanLinks().length + model.getBookings().length) == 0;

        displayDescription(model.getEventDescription(), model.getImportDescription(),
                model.getHasMoreContent(), model.getEventUrl(), attachmentsEmpty);

        // Each list receives its converted items and a section title.
        this.attachedResourcesList.setItems(this, ListItemAttachmentElement.Companion.convert(model.getElementLinks()), getString(R.string.course_feature_resources));
        this.attachedPlansList.setItems(this, ListItemAttachmentPlan.Companion.convert(model.getPlanLinks()), getString(R.string.course_feature_planner));
        this.attachedBookingsList.setItems(this, ListItemAttachmentBooking.Companion.convert(model.getBookings()), getString(R.string.course_feature_bookings));

        buildGoToWeb(model.getFromDate(), model.getCalendarOpenDate());
    }

    /**
     * Opens the event's own URL in the in-app web view. The course id extra is -1 when it is
     * absent from the intent.
     */
    private void onFullDescriptionClick(String eventUrl){
        sendActionEventAnalytics("Open-Calendar-Event-to-web");
        ActivityWebView.openThis(this, eventUrl, getString(R.string.activity_calendar_day_view), getIntent().getExtras().getInt("key_course_visit_course_id", -1));
    }

    /**
     * Note the parameter order: textToDisplay comes in as the event description, and is then reused
     * for the text shown. The import text comes first, then a blank line, then the event
     * description.
     */
    private void displayDescription(String textToDisplay, String importDescription,
                                    Boolean hasMoreContent, String eventUrl, boolean attachmentsEmpty){

        // Example: import "Imported" with description "Talk" gives "Imported\n\nTalk"; with an
        // empty import it gives "\n\nTalk", which the trim reduces to "Talk". Both must be
        // non-null.
        String description = textToDisplay;
        textToDisplay = importDescription.isEmpty() ? "" : importDescription;

        if(!description.isEmpty())
            textToDisplay = textToDisplay + "\n\n" + description;

        textToDisplay = textToDisplay.trim();

        // Show read more button?
        calendarShowFullDescription.setVisibility(hasMoreContent ? View.VISIBLE : View.GONE);
        // hasMoreContent is unboxed just above, so it must not be null. The listener is set even
        // when the button is hidden.
        calendarShowFullDescription.setOnClickListener(view -> onFullDescriptionClick(eventUrl));

        // With no text, the body is always hidden. The header stays visible only when
        // hasMoreContent is true, because the read-more button under it still has a purpose; the
        // attachments check does not change that outcome.
        if(TextUtils.isNullOrEmpty(textToDisplay)) {
            if (attachmentsEmpty) {
                descriptionHeader.setVisibility(hasMoreContent ? View.VISIBLE : View.GONE);
                calendarText.setVisibility(View.GONE);
            } else if (hasMoreContent) {
                descriptionHeader.setVisibility(View.VISIBLE);
                calendarText.setVisibility(View.GONE);
            } else {
                descriptionHeader.setVisibility(View.GONE);
                calendarText.setVisibility(View.GONE);
            }
        } else {
            // When there is text, descriptionHeader's visibility is not touched, so it keeps
            // whatever state the layout or an earlier call left.
            calendarText.setVisibility(View.VISIBLE);
            calendarText.setText(textToDisplay);
        }
    }

    /**
     * The link is always shown. The day it opens is computed on each click, not when the link is
     * built.
     */
    private void buildGoToWeb(DateTime startDate, DateTime openDate) {

        calendarGoToWeb.setVisibility(View.VISIBLE);
        calendarGoToWeb.setOnClickListener(view -> {

            String url;
            // openDate wins when present, and onStart never passes null, so startDate is used only
            // by callers that do. Both are formatted as year-month-day for the calendar web view
            // URL.
            if (openDate != null)
                url = ConfigurationSingleton.getInstance().getUrlCalendarWebView(openDate.toString("yyyy-MM-dd"));
            else
                url = ConfigurationSingleton.getInstance().getUrlCalendarWebView(new DateTime(startDate).toString("yyyy-MM-dd"));

            sendActionEventAnalytics("Open-Calendar-Event-to-web");
            ActivityWebView.openThis(this, url, getApplicationContext().getString(R.string.activity_calendar_day_view), getIntent().getExtras().getInt("key_course_visit_course_id", -1));
        });
    }


    /**
     * Shows the attendance row and opens the given page in the in-app web view when it is tapped.
     */
    private void buildAttendance(String keepAttendancePageUrl) {
        calendarAttendance.setVisibility(View.VISIBLE);

        calendarAttendance.setOnClickListener(view -> ActivityWebView.openThis(this, keepAttendancePageUrl, getApplicationContext().getString(R.string.activity_attendance_page), getIntent().getExtras().getInt("key_course_visit_course_id", -1)));
    }


    /**
     * Course-event entry point. It starts through the inherited startActivityWithBundle, while the
     * V2 overloads use the private openThis below.
     */
    public static void openThis(Context context, Integer courseId, CalendarEventCourse dataToSend, DateTime openDate) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putSerializable(KEY_DATA, dataToSend);
        bundle.putSerializable(KEY_DATA_OPEN_DATE, openDate);
        startActivityWithBundle(context, ActivityDetailViewCalendar.class, bundle);
    }

    public static void openThis(Context context, Integer courseId, CalendarEventV2 dataToSend, DateTime openDate) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putSerializable(KEY_DATA, dataToSend);
        bundle.putSerializable(KEY_DATA_OPEN_DATE, openDate);
        openThis(context, bundle);
    }

    /**
     * Variant without a course id, so the course id extra read in the click handlers falls back to
     * -1.
     */
    public static void openThis(Context context, CalendarEventV2 dataToSend, DateTime openDate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATA, dataToSend);
        bundle.putSerializable(KEY_DATA_OPEN_DATE, openDate);
        openThis(context, bundle);
    }

    /**
     * Plain explicit-intent launch carrying the prepared bundle as extras.
     */
    private static void openThis(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ActivityDetailViewCalendar.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing activity slides out to the right.
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen name on every resume, including returns from the web view.
        setAnalyticsScreenNameAndSend("Calendar-Detail-View");
    }


}
