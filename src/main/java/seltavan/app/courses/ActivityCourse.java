/*
 * Shows one course as a single list: a block of feature rows ending in a bulletins header, then
 * bulletin rows fetched from CourseService in pages of 20. onCreate reads the extras, builds the
 * feature rows and shows them with no bulletins. Every onResume reloads page 0 as a refresh, and
 * reaching the bottom appends the next page while the last page was full. showItems keeps
 * bulletinItems and the adapter in step, animating only the bulletin part once the features are on
 * screen. A newly written bulletin sets a flag that makes the next load scroll to it.
 */
package seltavan.app.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.Constants;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.Toolbar;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.EntityListOfLightBulletins;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.utility.Log;

import java.util.ArrayList;

/**
 * The course page: the course's features, each opening its own screen, followed by the course's
 * bulletins, newest first, loaded page by page as the list reaches its bottom.
 */
public class ActivityCourse extends BaseActivity {
    /**
     * A page shorter than this marks the end of the bulletins.
     */
    private static final int BULLETINS_PAGE_SIZE = 20;
    /**
     * Sent unchanged as the timePeriod filter of the bulletin list.
     */
    private static final int BULLETINS_TIME_PERIOD = 0;
    /**
     * Request code of the new-bulletin screen, checked in onActivityResult.
     */
    private static final int REQUEST_CREATE_BULLETIN = 1237;

    @BindView(R.id.course_information_list_view)
    BaseRecycleView baseRecycleView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private CourseFeature courseFeatures;
    private PersonCourse personCourse;
    private Integer courseId;
    private String courseName;

    /**
     * Built by createFeatureItems; its size is the adapter position of the first bulletin row.
     */
    private final ArrayList<BaseListItem> featureItems = new ArrayList<>();
    /**
     * The bulletin rows the adapter shows now; showItems replaces the whole list and diffs against
     * the old one.
     */
    private ArrayList<BaseListItem> bulletinItems = new ArrayList<>();
    /**
     * The index of the next page to request: after page k loads it is k + 1, so a refresh of page
     * 0 resets it to 1.
     */
    private int bulletinPagesLoaded = 0;
    private boolean lastBulletinPageWasFull = false;
    /**
     * Blocks a second append while a load is in flight; a refresh ignores it.
     */
    private boolean loadingBulletins = false;
    /**
     * Set when a new bulletin was written, so the next bulletin load shows the newest one.
     */
    private boolean scrollBulletinsToTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        courseFeatures = (CourseFeature) getIntent().getExtras().getSerializable(KEY_COURSE_FEATURES);
        personCourse = (PersonCourse) getIntent().getExtras().getSerializable(KEY_PERSON_COURSE);
        courseName = getIntent().getExtras().getString(KEY_COURSE_NAME, "");
        courseId = getIntent().getExtras().getInt(KEY_COURSE_ID);
        // True when the opener wants the newest bulletin scrolled into view on the first load.
        scrollBulletinsToTop = getIntent().getExtras().getBoolean(KEY_COURSE_BULLETINS_SCROLL_TO_TOP, false);

        toolbar.setTitleText(courseName);
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });

        baseRecycleView.init(this, new BaseRecycleViewAdapter());
        baseRecycleView.setListener(new BaseRecycleView.RecyclerViewListener() {
            @Override
            public void reachedBottom() {
                super.reachedBottom();
                // Only a full last page means there may be more bulletins to fetch.
                if (lastBulletinPageWasFull) {
                    // bulletinPagesLoaded is the next page's index, so after pages 0 and 1 this
                    // asks for page 2.
                    getBulletins(bulletinPagesLoaded, false);
                }
            }
        });

        createFeatureItems();
        // Shows the feature rows at once with the still empty bulletin list; the bulletins arrive
        // with the reload in onResume.
        showItems(bulletinItems);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Course");
        // Bulletins are reloaded from the first page on every resume, so bulletins written,
        // edited or deleted on the screens this page opens show up on return.
        getBulletins(0, true);
    }

    /**
     * One row per feature of the course, in the order the server sends them.
     */
    private void createFeatureItems() {
        // Cleared first so that a repeated call does not double the rows.
        featureItems.clear();

        // With no features the list starts straight with the bulletins, without a header.
        if (courseFeatures == null || courseFeatures.getFeatures() == null) {
            return;
        }

        // The loop variable is final so each click listener keeps its own feature.
        for (final CourseFeature feature : courseFeatures.getFeatures()) {
            ListItemCourseFeature item = new ListItemCourseFeature(feature);
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                    super.wasClicked(holder, clickType, viewClicked);
                    openFeature(feature);
                }
            });
            featureItems.add(item);
        }

        // The bulletins follow the features under their own header.
        featureItems.add(new ListItemHeader(getString(R.string.course_feature_bulletins)));
    }

    private void openFeature(CourseFeature feature) {
        // The feature name picks the screen; both participant names open the same list.
        switch (feature.getName()) {
            case "Course.Resources":
                sendActionEventAnalytics(Constants.COURSE_ACTION_RESOURCES);
                ActivityCourseResources.openThis(this, courseId, null, feature.getItemName(this));
                break;
            case "Course.Participants":
            case "Course.Participants.LastVisitedColumnVisible":
                sendActionEventAnalytics(Constants.COURSE_ACTION_PARTICIPANTS);
                // The last-visited column is shown only when the course grants that sub-feature.
                ActivityCourseParticipants.openThis(this, courseId, feature.findFeature("Course.Participants.LastVisitedColumnVisible") != null);
                break;
            case "Course.StatusAndFollowUp":
                sendActionEventAnalytics(Constants.COURSE_ACTION_STATUS_AND_FOLLOW_UP);
                ActivityCourseStatusAndFollowUp.openThis(this, courseId, feature);
                break;
            case "Course.Events":
                sendActionEventAnalytics(Constants.COURSE_ACTION_EVENTS);
                ActivityCourseEvents.openThis(this, courseId, courseName);
                break;
            case "Course.Tasks":
                sendActionEventAnalytics(Constants.COURSE_ACTION_TASKS);
                ActivityCourseTasks.openThis(this, courseId);
                break;
            case "Course.LatestChanges":
                sendActionEventAnalytics(Constants.COURSE_ACTION_GO_TO_LATEST_CHANGES);
                ActivityCourseLatestChanges.openThis(this, courseId);
                break;
            case "Course.Bulletins":
                sendActionEventAnalytics(Constants.COURSE_ACTION_BULLETINS);
                // Course administrators write a new bulletin; everyone else is taken to the
                // bulletins already listed below the features.
                if (personCourse != null && personCourse.hasAdminPermissions()) {
                    Intent intent = ActivityCreateEditLightBulletin.getIntentForNewBulletin(this, courseId, courseName);
                    startActivityForResult(intent, REQUEST_CREATE_BULLETIN);
                } else {
                    // featureItems.size() - 1 is the bulletins header, the last row of the feature
                    // block; the return skips the slide transition because no screen opens.
                    baseRecycleView.scrollToPosition(featureItems.size() - 1);
                    return;
                }
                break;
            case "Course.Planner":
                sendActionEventAnalytics(Constants.COURSE_ACTION_PLANNER);
                ActivityWebView.openThis(this, feature.getUrl(), feature.getItemName(this), courseId);
                break;
            default:
                // Features without a screen of their own open their page in the web view.
                ActivityWebView.openThis(this, feature.getUrl(), feature.getItemName(this), courseId);
                break;
        }
        // Played after each feature that opens another screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_BULLETIN && resultCode == RESULT_OK && data != null) {
            // The reload in onResume, which follows this call, then scrolls to the new bulletin.
            scrollBulletinsToTop = data.getBooleanExtra(KEY_COURSE_BULLETINS_SCROLL_TO_TOP, false);
        }
    }

    /**
     * Fetches one page of bulletins; a refresh replaces the bulletins listed so far, any other page
     * is appended to them.
     */
    private void getBulletins(final int pageIndex, final boolean refresh) {
        // A refresh always goes ahead, even while an append is loading; an append is dropped while
        // any load is pending.
        if (loadingBulletins && !refresh) {
            return;
        }
        loadingBulletins = true;

        RetrofitSingleton.getAuth().create(CourseService.class).getCourseBulletins(courseId, BULLETINS_TIME_PERIOD, pageIndex, BULLETINS_PAGE_SIZE)
                .subscribe(entityList -> gotBulletins(entityList, pageIndex, refresh), throwable -> {
                    // Without connectivity the error may carry a cached page, which is shown as if
                    // it were fresh; any other failure only clears the loading flag and logs.
                    EntityListOfLightBulletins cached = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfLightBulletins.class, throwable);
                    if (cached != null) {
                        gotBulletins(cached, pageIndex, refresh);
                    } else {
                        loadingBulletins = false;
                        Log.appError("Failed to get course bulletins. Reason: " + throwable.getMessage());
                    }
                });
    }

    private void gotBulletins(EntityListOfLightBulletins entityList, int pageIndex, boolean refresh) {
        loadingBulletins = false;
        // A null list from the server counts as an empty page, which also ends the paging.
        ArrayList<LightBulletin> bulletins = entityList.getEntityArray() != null ? entityList.getEntityArray() : new ArrayList<>();

        // A refresh starts from nothing so bulletins deleted elsewhere drop out; an append copies
        // the current rows so the old list stays intact for the diff in showItems.
        ArrayList<BaseListItem> newBulletinItems = refresh ? new ArrayList<>() : new ArrayList<>(bulletinItems);
        for (LightBulletin lightBulletin : bulletins) {
            newBulletinItems.add(createBulletinItem(lightBulletin));
        }

        bulletinPagesLoaded = pageIndex + 1;
        // For example, 20 bulletins mark the page as full and allow one more request at the
        // bottom, while 7 end the paging.
        lastBulletinPageWasFull = bulletins.size() >= BULLETINS_PAGE_SIZE;

        showItems(newBulletinItems);

        // Cleared before scrolling so only the first load after the request scrolls. With 5
        // features plus the header the offset is 6, so the scroll goes to row 6, or to the header
        // at row 5 when there are no bulletins.
        if (scrollBulletinsToTop) {
            scrollBulletinsToTop = false;
            // The newest bulletin is the first row after the features and their header.
            baseRecycleView.scrollToPosition(featureItems.size() + (newBulletinItems.isEmpty() ? -1 : 0));
        }
    }

    private ListItemCourseBulletin createBulletinItem(final LightBulletin lightBulletin) {
        ListItemCourseBulletin item = new ListItemCourseBulletin(lightBulletin, courseId, courseName);
        item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
            @Override
            public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                super.wasClicked(holder, clickType, viewClicked);
                sendActionEventAnalytics(Constants.COURSE_ACTION_BULLETINS);
                // Whether the bulletin may be edited is decided here, from the course role and the
                // poster, and passed to the detail screen.
                ActivityDetailViewCourseBulletin.openThis(ActivityCourse.this, courseId, courseName, lightBulletin.getLightBulletinId(), lightBulletin, canEditBulletin(lightBulletin));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
        return item;
    }

    /**
     * Administrators of the course may change any bulletin, everyone else only their own.
     */
    private boolean canEditBulletin(LightBulletin lightBulletin) {
        if (personCourse != null && personCourse.hasAdminPermissions()) {
            return true;
        }
        // Posters are compared by person id; a bulletin without a poster or a missing cached
        // profile gives false.
        return lightBulletin.getPublishedBy() != null && PersonManager.getPersonProfile() != null
                && lightBulletin.getPublishedBy().getPersonId() == PersonManager.getPersonProfile().getPersonId();
    }

    /**
     * Shows the features followed by the given bulletins. Only the bulletin rows are diffed, since
     * the diff callback compares bulletins only; its updates are shifted past the feature rows.
     */
    private void showItems(ArrayList<BaseListItem> newBulletinItems) {
        final BaseRecycleViewAdapter adapter = baseRecycleView.getAdapter();
        // Adapter positions of bulletins start after the feature rows, so every diff position is
        // shifted by this.
        final int offset = featureItems.size();

        // The diff runs against bulletinItems before it is replaced, since that list is what the
        // adapter shows now.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListItemCourseBulletinDiffCallback(bulletinItems, newBulletinItems));
        // Compares the adapter's count with the features plus the old bulletins. A mismatch means
        // partial updates would not fit, so the whole list is set instead. This happens on the
        // first call, when the adapter is still empty and there are features.
        boolean featuresShown = adapter.getItemCount() == offset + bulletinItems.size();
        bulletinItems = newBulletinItems;

        ArrayList<BaseListItem> allItems = new ArrayList<>(featureItems);
        allItems.addAll(bulletinItems);

        if (!featuresShown) {
            adapter.setItems(allItems.toArray(new BaseListItem[allItems.size()]));
            return;
        }

        // The items change without notice so that the shifted notifications below are the only
        // updates the adapter receives.
        adapter.setItemsWithoutNotifying(allItems.toArray(new BaseListItem[allItems.size()]));
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position + offset, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position + offset, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(position + offset, count, payload);
            }
        });
    }

    /**
     * The course name is taken from the course, and the course id starts a course visit.
     */
    public static void openThis(Context context, CourseFeature courseFeatures, PersonCourse personCourse, Integer courseId) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putSerializable(KEY_COURSE_FEATURES, courseFeatures);
        bundle.putSerializable(KEY_PERSON_COURSE, personCourse);
        // The course title becomes the toolbar title in onCreate.
        bundle.putString(KEY_COURSE_NAME, personCourse.getTitle());
        startActivityWithBundle(context, ActivityCourse.class, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that it replaces the default closing animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
