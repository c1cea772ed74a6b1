/*
 * Shows a course's recent-changes stream as a paginated list and opens the detail or web view for
 * a tapped item. onCreate sets up the list through the shared initListViewWithPagination and asks
 * for the first page; each page request reads the course id from the intent and calls
 * getCourseNews, which fetches stream items and converts them with convertStreamItemsToListItems.
 * On failure, cached data carried by the error, or an empty page, is delivered unless there is
 * neither a cache nor any shown row, in which case the error state is shown. The static helpers
 * let other screens reuse the same list setup and item conversion.
 */
package seltavan.app.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ListItemStream;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class ActivityCourseLatestChanges extends BaseActivity
{
    private static final String DATA_KEY = "data_key";

    @BindView(R.id.list_view_with_pagination)
    ListViewWithPagination listViewWithPagination;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_latest_changes);
        // Toolbar back routes through onBackPressed so the exit animation is the same as the
        // system back key.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean aBoolean) {
            super.invoke(aBoolean);
            ActivityCourseLatestChanges.this.onBackPressed();
            }
        });
        // The list is wired before the first requestItems call below, since that call goes through
        // the data callback.
        initListViewWithPagination((BaseActivity) getActivity(), listViewWithPagination,
                new ListViewWithPagination.DataInterface()
                {
                    @Override
                    public void requestItems(int pageIndex, ListViewWithPagination.DataResult dataResult)
                    {
                        super.requestItems(pageIndex, dataResult);
                        // The id is read again on every page request, under a different key from
                        // the one the events screen uses.
                        final int courseId = getIntent().getExtras().getInt("key_course_visit_course_id");
                        getCourseNews(courseId, pageIndex, dataResult);
                    }
                });

        // The first page is requested once in onCreate; later pages come from the list's own
        // pagination.
        listViewWithPagination.requestItems(true);
    }

    /**
     * The same failure message is passed twice, so both error texts the list can show read the
     * same.
     */
    public static void initListViewWithPagination(BaseActivity activity, ListViewWithPagination listViewWithPagination,
                            ListViewWithPagination.DataInterface dataInterface)
    {
        listViewWithPagination.init(activity, false,
                activity.getString(R.string.no_recent_changes),
                activity.getString(R.string.pull_down_to_get_more_items),
                activity.getString(R.string.this_functionality_is_not_available),
                activity.getString(R.string.failed_to_retrieve_latest_changes),
                activity.getString(R.string.failed_to_retrieve_latest_changes),
                dataInterface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows already loaded without fetching again, so item state changed by a
        // detail screen shows on return.
        listViewWithPagination.getBaseRecycleView().getAdapter().notifyDataSetChanged();
    }

    private void getCourseNews(final int courseId, int pageIndex, final ListViewWithPagination.DataResult dataResult)
    {
        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
        // The page index and the list's page size are sent so the server returns only the
        // requested page.
        courseService.getCourseNewsStream(courseId, false,
                pageIndex, listViewWithPagination.getPageSize())
                .subscribe(
                        response -> dataResult.gotBaseListItems(
                        convertStreamItemsToListItems(this, courseId, response.getEntityArray())),
                        throwable ->
                        {
                            // Null unless the error carries a cached copy of the stream response.
                            EntityListOfStreamItemV2 cachedData = NoConnectivityExceptionWithCacheData.
                                    getCacheObjectFromError(EntityListOfStreamItemV2.class, throwable);

                            int countItemsInAdapter =
                                    listViewWithPagination.getBaseRecycleView().getAdapter()
                                            .getItemCountExcludingTemporaryItemsAndText();

                            // The error state is shown only when there is no cache and no row is
                            // shown; in every other case the request completes with cached items
                            // or an empty page, and error feedback is hidden.
                            if (cachedData == null && countItemsInAdapter <= 0)
                            {
                                listViewWithPagination.showErrorFeedback(true);
                            }
                            else
                            {
                                if(cachedData != null && cachedData.getEntityArray() != null)
                                {
                                    dataResult.gotBaseListItems(
                                            convertStreamItemsToListItems(
                                                    this,
                                                    courseId,
                                                    cachedData.getEntityArray()));
                                }
                                else
                                {
                                    // Delivering an empty page still answers the list's pending
                                    // request when rows exist but no cache came with the error.
                                    dataResult.gotBaseListItems(
                                            convertStreamItemsToListItems(
                                                    this,
                                                    courseId,
                                                    new ArrayList<>()));
                                }
                                listViewWithPagination.showErrorFeedback(false);
                            }
                        });
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public static void openThis(Context context, Integer courseId)
    {
        Bundle data = BaseActivity.initializeBundleForActivity(courseId);
        BaseActivity.startActivityWithBundle(context, ActivityCourseLatestChanges.class, data);
    }

    /**
     * Returns an empty array for a null input; each item gets its own click listener that captures
     * the stream item, the activity and the course id.
     */
    public static BaseListItem[] convertStreamItemsToListItems(BaseActivity activity,
                                                               Integer courseId,
                                                               ArrayList<StreamItemV2> entityArray) {
        ArrayList<BaseListItem> listOfStreamItems = new ArrayList<>();
        if(entityArray != null)
        {
            for (final StreamItemV2 streamItemV2 : entityArray)
            {
                ListItemStream streamItem = new ListItemStream(streamItemV2);
                streamItem.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
                {
                    @Override
                    public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickedType, View view)
                    {
                        super.wasClicked(viewHolder, clickedType, view);

                        //If item contains more elements
                        if (streamItemV2.getHasMoreElements())
                        {
                            Intent intent = new Intent(activity, ActivityDetailViewStream.class);
                            // Without a course id the detail screen gets a plain bundle holding
                            // only the stream item.
                            Bundle bundle = courseId != null
                                    ? ActivityDetailViewStream.initializeBundleForActivity(courseId)
                                    : new Bundle();
                            bundle.putSerializable("stream_item_key", streamItemV2);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                        //If item has only one link
                        else if (!TextUtils.isNullOrEmpty(streamItemV2.getUrl()))
                        {
                            // An analytics event is sent only on the web-view path.
                            BaseActivity.sendActionEventAnalytics("Open-Stream-to-web");

                           // A content URL is preferred when set; the plain URL, checked non-empty
                           // above, is used otherwise.
                           String url = streamItemV2.getContentUrl() != null ? streamItemV2.getContentUrl() : streamItemV2.getUrl();
                            // The course id comes from the clicked view's activity extras, -1 if
                            // absent, or null if the context is not a BaseActivity.
                            ActivityWebView.openThisWithoutLoadingSpinner(
                                    activity,
                                    url,
                                    activity.getString(R.string.notification_detailed_view),
                                    view.getContext() instanceof BaseActivity ?
                                            ((BaseActivity) view.getContext())
                                                    .getIntent().getExtras().getInt("key_course_visit_course_id", -1) :
                                            null);
                            //Open this up in a webview
                        }
                        //This should not happen, but would be a nice way of checking if we missed anything in ui
                        else
                        {
                            Log.appError("Couldn't open stream detail view or web view.");
                        }

                        // The slide-in transition runs after every click, including the branch
                        // that only logs.
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                });

                listOfStreamItems.add(streamItem);
            }
        }

        return listOfStreamItems.toArray(new BaseListItem[listOfStreamItems.size()]);
    }

}
