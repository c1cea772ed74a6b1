/*
 * Loads every participant of a course by chaining page requests, then shows them grouped under
 * role headers with both roles and names in sorted order. Pagination in the list is disabled and
 * the page size is set to the largest int, so each request, whether the first one or a swipe
 * refresh, restarts at page 0 with an empty accumulator. getAllItems fetches one page and
 * updateListWithNewCourseParticipants either asks for the next page or hands the accumulated list
 * to gotListOfCourseParticipants, which builds the header and participant rows in one batch. On
 * failure, cached data from the error is used only while the list is empty.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.annimon.stream.Stream;
import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseParticipant;
import seltavan.app.model.jsonclasses.ListOfCourseParticipants;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityCourseParticipants extends BaseActivity
{
    private static final String DATA_KEY = "data_key";
    /**
     * Key for the flag that openThis stores and onCreate reads back; the flag is passed to every
     * participant row.
     */
    private static final String KEY_SHOW_LAST_VISITED = "key_hide_last_visited";

    @BindView(R.id.list_view_with_pagination)
    ListViewWithPagination listViewWithPagination;

    @BindView(R.id.back_button_arrow)
    LinearLayout backButton;

    @BindView(R.id.toolbar_participants)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_participants);

        // getInt yields 0 when the key is absent, and the result is boxed, so courseId is never
        // null.
        final Integer courseId = getIntent().getExtras().getInt("key_course_id");
        final boolean showLastVisited = getIntent().getExtras().getBoolean(KEY_SHOW_LAST_VISITED);

        listViewWithPagination.init(this, false,
                getString(R.string.no_items),
                getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_get_participants),
                getString(R.string.failed_to_get_participants),
                new ListViewWithPagination.DataInterface()
                {
                    @Override
                    public void requestItems(int pageIndex, ListViewWithPagination.DataResult dataResult)
                    {

                        // The list's page index is not used; each request starts a full reload
                        // from page 0 with a new accumulator.
                        super.requestItems(pageIndex, dataResult);

                        // Retrieve all the pages, starting from the first one
                        getAllItems(courseId, new ArrayList<>(), 0, showLastVisited, dataResult);
                    }
                });

        listViewWithPagination.setPaginationDisabled(true);

        // The list's page size is what getAllItems sends to the server on each request.
        listViewWithPagination.setPageSize(Integer.MAX_VALUE);

        // Ask for items once, getAllItems will loop itself until done, or network error
        listViewWithPagination.requestItems(true);
        // Swipe refresh is wired by hand, so pulling down also restarts the complete multi-page
        // load.
        listViewWithPagination.manuallySetSwipeRefreshListener(() -> listViewWithPagination.requestItems(true));

        toolbar.listenForBackButtonPressed(new Action<Boolean>()
        {
            @Override
            public void invoke(Boolean aBoolean)
            {
                super.invoke(aBoolean);
                ActivityCourseParticipants.this.onBackPressed();
            }
        });

        //Remove focus of recycler view, and set it to back button.
        listViewWithPagination.clearFocus();
        // Focus is moved off the list and onto the back button when the screen opens.
        backButton.clearFocus();
        backButton.requestFocus();
    }

    /**
     * Each call fetches one page and, through updateListWithNewCourseParticipants, may call itself
     * for the next; allItems is shared across the whole chain.
     */
    private void getAllItems(final int courseId, final ArrayList<CourseParticipant> allItems,
                             final int pageIndex, final boolean showLastVisited,
                             final ListViewWithPagination.DataResult dataResult)
    {
        RetrofitSingleton.getAuth().create(CourseService.class)
                .getListOfParticipants(courseId, pageIndex,
                        listViewWithPagination.getPageSize())
                .subscribe(
                        response -> updateListWithNewCourseParticipants(
                                courseId, allItems, pageIndex, showLastVisited, dataResult, response),
                        throwable ->
                        {
                            // Null unless the error carries a cached copy of the participant
                            // response.
                            ListOfCourseParticipants cachedData = NoConnectivityExceptionWithCacheData.
                                    getCacheObjectFromError(
                                            ListOfCourseParticipants.class, throwable);

                            int countItemsInAdapter =
                                    listViewWithPagination.getBaseRecycleView().getAdapter()
                                            .getItemCountExcludingTemporaryItemsAndText();

                            // With no cache and an empty list the error state is shown; otherwise
                            // the cache is applied only if nothing is shown yet, which may
                            // continue the chain to the next page.
                            if (cachedData == null && countItemsInAdapter <= 0)
                            {
                                listViewWithPagination.showErrorFeedback(true);
                            }
                            else
                            {
                                if (cachedData != null &&
                                        cachedData.getEntityArray() != null &&
                                        countItemsInAdapter == 0)
                                {
                                    updateListWithNewCourseParticipants(
                                            courseId,
                                            allItems,
                                            pageIndex,
                                            showLastVisited,
                                            dataResult,
                                            cachedData);
                                }
                                listViewWithPagination.showErrorFeedback(false);
                            }
                        });
    }

    /**
     * The stop test uses the page size reported in the response, not the one requested: with a
     * reported size of 50, a page of 50 triggers another request and a page of 12 ends the load
     * with 62 items in total.
     */
    private void updateListWithNewCourseParticipants(
            final int courseId, final ArrayList<CourseParticipant> allItems,
            final int pageIndex, final boolean showLastVisited,
            final ListViewWithPagination.DataResult dataResult,
            final ListOfCourseParticipants response)
    {
        // Get pages until we get less than maxPageSize back
        // when we reach the last page
        if (response.getEntityArray().size() < response.getPageSize())
        {
            allItems.addAll(response.getEntityArray());

            // The final page is added before building the rows, so no fetched page is dropped.
            gotListOfCourseParticipants(allItems, dataResult, showLastVisited);
        }
        else
        {
            allItems.addAll(response.getEntityArray());

            getAllItems(courseId, allItems, pageIndex+1, showLastVisited, dataResult);
        }
    }

    private void gotListOfCourseParticipants(ArrayList<CourseParticipant> courseParticipants,
                                             ListViewWithPagination.DataResult dataResult,
                                             boolean showLastVisited)
    {
        ArrayList<BaseListItem> listOfParticipants = new ArrayList<>();

        // sort in groups
        LinkedHashMap<String, ArrayList<CourseParticipant>> sortedMap = new LinkedHashMap<>();
        // Groups participants by role; groups first appear in first-seen order and are re-sorted
        // below.
        for (CourseParticipant participant: courseParticipants)
        {
            // If no entry add it
            if(!sortedMap.containsKey(participant.getRole()))
            {
                sortedMap.put(participant.getRole(), new ArrayList<>());
            }

            ArrayList<CourseParticipant> p = sortedMap.get(participant.getRole());
            p.add(participant);
        }

        // Sort Groups
        List<Map.Entry<String, ArrayList<CourseParticipant>>> sortedGroups = Stream.of(sortedMap).sorted((entry1, entry2) -> entry1.getKey().compareTo(entry2.getKey())).map(stringArrayListEntry -> {
            // Each group is sorted in place by full name with String.compareTo, which is
            // case-sensitive, after the groups themselves are ordered by role the same way.
            stringArrayListEntry.getValue().sort((participant1, participant2) -> participant1.getFullName().compareTo(participant2.getFullName()));
            return stringArrayListEntry;
        }).toList();

        // Create list items
        for (Map.Entry<String, ArrayList<CourseParticipant>> stringArrayListEntry : sortedGroups)
        {
            //Add header
            listOfParticipants.add(new ListItemHeader(stringArrayListEntry.getKey()));

            // One header row precedes the participants of each role, keeping the role order from
            // the sort.
            for (CourseParticipant participant: stringArrayListEntry.getValue())
            {
                listOfParticipants.add(new ListItemCourseParticipant(participant, showLastVisited));
            }
        }

        // All pages reach the list in a single delivery, matching the disabled pagination.
        dataResult.gotBaseListItems(listOfParticipants.toArray(new BaseListItem[listOfParticipants.size()]));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The right-slide transition is set after super.onBackPressed so it applies to the closing
        // activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Starts the screen with the course id in the base bundle plus the flag stored under
     * KEY_SHOW_LAST_VISITED.
     */
    public static void openThis(Context context, Integer courseId, boolean showLastVisited)
    {
        Bundle data = BaseActivity.initializeBundleForActivity(courseId);
        data.putBoolean(KEY_SHOW_LAST_VISITED, showLastVisited);
        BaseActivity.startActivityWithBundle(context, ActivityCourseParticipants.class, data);
    }
}
