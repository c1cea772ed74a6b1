/*
 * Shows a paged list of stream items and opens each item either in a detail screen or in a web
 * view. Each page request from the list view calls getStreamItems, which fetches that page from
 * the stream service. Results go through gotStreamFeedFromAPI, which converts them to list items
 * with click handlers. On error, a forbidden response disables the feature, cached data is shown
 * when the error carries it, and otherwise the list reports a failure. onStart and refresh each
 * reload from the beginning.
 */
package seltavan.app.stream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.StreamService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class FragmentStream extends BaseFragment {
    /**
     * Bound from list_view_stream by the generated binding during createThisViewAndBind, so it is
     * only usable after that call.
     */
    @BindView(R.id.list_view_stream) ListViewWithPagination listViewWithPagination;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createThisViewAndBind(inflater, container, R.layout.fragment_stream);
        // The list view calls requestItems with a page number and a result sink; this fragment
        // answers asynchronously through that sink.
        initListViewWithPagination((BaseActivity)getActivity(), listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override public void requestItems(int pageNumber, ListViewWithPagination.DataResult dataResult) {
                super.requestItems(pageNumber, dataResult);
                getStreamItems(pageNumber, dataResult);
            }
        });

        //to make last few cards visible because of cutoff at the end of ListView
        listViewWithPagination.getBaseRecycleView().setPadding(
            0, getResources().getDimensionPixelSize(R.dimen.extra_clip_padding_for_recyclerview_with_cardviews),
            0, getResources().getDimensionPixelSize(R.dimen.extra_clip_padding_for_recyclerview_with_cardviews));
        // Turning off clipping lets cards draw into the padding, so the last card scrolls fully
        // into view above the bottom padding.
        listViewWithPagination.getBaseRecycleView().setClipToPadding(false);

        // Keeps up to 20 off-screen item views cached, so they are not rebound when scrolling
        // back.
        listViewWithPagination.getBaseRecycleView().setItemViewCacheSize(20);
        listViewWithPagination.getBaseRecycleView().setDrawingCacheEnabled(true);

        return view;
    }

    /**
     * Static so other screens can set up a list view with the same messages and their own data
     * source. The same failure message fills two slots.
     */
    public static void initListViewWithPagination(BaseActivity activity, ListViewWithPagination listViewWithPagination, ListViewWithPagination.DataInterface dataInterface) {
        listViewWithPagination.init(
            activity,
            false,
            activity.getString(R.string.no_recent_updates),
            activity.getString(R.string.pull_down_to_get_more_items),
            activity.getString(R.string.this_functionality_is_not_available),
            activity.getString(R.string.failed_to_retrieve_stream_items),
            activity.getString(R.string.failed_to_retrieve_stream_items),
            dataInterface);
    }

    @Override public void onStart() {
        super.onStart();
        // Runs every time the fragment becomes visible, so returning to it reloads the list.
        listViewWithPagination.requestItems(true);
    }

    @Override public void refresh(){
        super.refresh();
        listViewWithPagination.requestItems(true);
    }

    private void getStreamItems(int pageNumber, ListViewWithPagination.DataResult dataResult) {
        ((BaseActivity)getActivity()).hideSoftKeyboard();
        StreamService streamService = RetrofitSingleton.getAuth().create(StreamService.class);
        streamService.getStreamItems(true, pageNumber, listViewWithPagination.getPageSize()).subscribe(t ->{
            gotStreamFeedFromAPI(t, dataResult);
        }, throwable -> {
            // A forbidden response means the feature is off for this user, so the list shows its
            // disabled message rather than an error.
            if (RetrofitSingleton.isHttpForbidden(throwable)){
                dataResult.featureDisabled();
                return;
            }
            // Errors that carry cached data are treated as a success: for example, when offline,
            // page 0 shows the cached items plus a snackbar.
            EntityListOfStreamItemV2 streamItems = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfStreamItemV2.class, throwable);
            if (streamItems != null){
                gotStreamFeedFromAPI(streamItems, dataResult);
                // Only the first page shows the snackbar, so paging through cached data does not
                // repeat it.
                if (pageNumber == 0) {
                    dataResult.getListViewWithPagination().showErrorSnackBar();
                }
            } else {
                dataResult.failedToGetList();
            }

        });
    }

    private void gotStreamFeedFromAPI(EntityListOfStreamItemV2 entityStreamArray, ListViewWithPagination.DataResult dataResult) {
        // The response can arrive after the fragment is detached, when getActivity() would be
        // null; such results are dropped.
        if (!isAdded()){
            return;
        }

        dataResult.gotBaseListItems(convertStreamItemsToListItems((BaseActivity)getActivity(), entityStreamArray.getEntityArray()));
    }

    /**
     * A null input list gives an empty array. Each item's listener captures its own StreamItemV2
     * and the given activity.
     */
    public static BaseListItem[] convertStreamItemsToListItems(final BaseActivity baseActivity, ArrayList<StreamItemV2> listItemsStreamFeed) {
        ArrayList<ListItemStream> listItemStreams = new ArrayList<>();

        if (listItemsStreamFeed != null){
            for (final StreamItemV2 streamFeedItem : listItemsStreamFeed) {
                ListItemStream listItemStream = new ListItemStream(streamFeedItem);
                listItemStream.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickListenerType, View caller) {
                        super.wasClicked(viewHolder, clickListenerType, caller);

                        LightBulletin bulletin = streamFeedItem.getLightBulletin();
                        // Opens the detail screen when there is a bulletin or more elements.
                        // Otherwise it opens the URL, or only logs when there is none.
                        if(bulletin != null || streamFeedItem.getHasMoreElements()) {
                            Intent intent = new Intent(baseActivity, ActivityDetailViewStream.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("stream_item_key", streamFeedItem);
                            // Only course-located items pass a course id, and it is stored under
                            // two keys: as a long and as an int.
                            Integer courseId = streamFeedItem.getLocationType().equals(StreamItemV2.LocationType.Course) ? streamFeedItem.getLocationId() : null;
                            if (courseId != null) {
                                bundle.putLong("key_course_id", courseId);
                                bundle.putInt("key_course_visit_course_id", courseId);
                            }

                            intent.putExtras(bundle);
                            baseActivity.startActivity(intent);
                        } else if(TextUtils.isNullOrEmpty(streamFeedItem.getUrl())) {
                            Log.appError("Couldn't open stream detail view or web view.");
                        } else {
                            BaseActivity.sendActionEventAnalytics("Open-Stream-to-web");
                            // Prefers the content URL and falls back to the plain URL checked
                            // above.
                            String url = streamFeedItem.getContentUrl() != null ? streamFeedItem.getContentUrl() : streamFeedItem.getUrl();
                            Context context = caller.getContext();
                            // Reads the course id from the hosting activity's extras, defaulting
                            // to -1, also when that activity has no extras at all.
                            Integer courseId = context instanceof BaseActivity ? Integer.valueOf(((BaseActivity) context).getIntent().getIntExtra("key_course_visit_course_id", -1)) : null;
                            ActivityWebView.openThisWithoutLoadingSpinner(baseActivity, url, baseActivity.getString(R.string.notification_detailed_view), courseId);
                        }
                        // Runs after all three branches, including the one that only logs and
                        // opens nothing.
                        baseActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                });
                listItemStreams.add(listItemStream);
            }
        }
        // Returns the items in input order as a BaseListItem array for the list view.
        return listItemStreams.toArray(new BaseListItem[listItemStreams.size()]);
    }
}
