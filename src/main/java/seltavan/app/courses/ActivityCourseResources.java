/*
 * Lists a course's resources page by page: either the top level, or the contents of one folder
 * when a folder id is in the launch extras. The list view calls back for each page, and that
 * request goes to the matching CourseService call. The results become list items. Tapping a
 * non-folder item opens a web view, and tapping a folder pushes another instance of this screen,
 * one screen per folder level. A failed request falls back to cached data carried in the error, or
 * to an empty page when items are already shown.
 */
package seltavan.app.courses;

import android.content.Context;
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
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;

public class ActivityCourseResources extends BaseActivity {
    private static final String KEY_FOLDER_ID = "key_course_folder";
    private static final String KEY_RESOURCE_NAME = "key_resource_name";
    @BindView(R.id.list_pagination_view)
    ListViewWithPagination listViewWithPagination;

    @BindView(R.id.toolbar_on_list)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_title_and_back);

        // Prefers the id under key_course_visit_course_id and falls back to key_course_id, the
        // only course key openThisWithoutRecordingCourseVisit writes. With neither key present,
        // the result is 0.
        int courseId = getIntent().getExtras().getInt("key_course_visit_course_id", getIntent().getExtras().getInt("key_course_id"));

        // Defaults to an empty string so the isEmpty test below needs no null check.
        String resourceItemName = getIntent().getExtras().getString(KEY_RESOURCE_NAME, "");
        toolbar.setTitleText(resourceItemName);
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });

        // The activity title falls back to the generic folder label when no name was passed, while
        // the toolbar keeps the empty text.
        String title = resourceItemName.isEmpty() ? getString(R.string.element_type_Folder) : resourceItemName;
        setTitle(title);

        listViewWithPagination.init(this, false,
                getString(R.string.no_resources),
                getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_get_more_resources),
                getString(R.string.failed_to_get_more_resources),
                new ListViewWithPagination.DataInterface() {
                    @Override
                    public void requestItems(int pageIndex, ListViewWithPagination.DataResult result) {
                        super.requestItems(pageIndex, result);

                        // Checked on every page request. The extras stay fixed for the activity's
                        // life, so all pages come from the same endpoint.
                        if (getIntent().getExtras().containsKey(KEY_FOLDER_ID)) {
                            getFolderResources(courseId, pageIndex, getIntent().getExtras().getLong(KEY_FOLDER_ID), listViewWithPagination.getPageSize(), result);
                        } else {
                            getMoreResources(courseId, pageIndex, result);
                        }
                    }
                });

        // Triggers the first call to requestItems in the DataInterface above.
        listViewWithPagination.requestItems(true);
    }

    /**
     * Fetches the page of root resources at pageIndex.
     */
    private void getMoreResources(int courseId, int pageIndex, ListViewWithPagination.DataResult result) {
        RetrofitSingleton.getAuth().create(CourseService.class).getResources(courseId, pageIndex, listViewWithPagination.getPageSize())
                .subscribe(courseResources -> {
                    result.gotBaseListItems(convertCourseResourcesToListItems(courseResources.getResources().getEntityArray(), courseId));

                }, throwable -> {
                    // A null result, treated below as no cache, leaves the decision to how many
                    // real items the list already shows.
                    CourseResources cachedResources = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);

                    int numberOfItemsDisplayed = listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
                    // Example: page 1 fails with no cache while 20 items are shown, so an empty
                    // page is delivered and showErrorFeedback(false) is called. The same failure
                    // on an empty list delivers nothing and calls showErrorFeedback(true). A cache
                    // whose resources are null also counts as an empty page.
                    if (cachedResources != null || numberOfItemsDisplayed > 0) {
                        if (cachedResources != null && cachedResources.getResources() != null) {
                            result.gotBaseListItems(convertCourseResourcesToListItems(cachedResources.getResources().getEntityArray(), courseId));
                        } else {
                            result.gotBaseListItems(convertCourseResourcesToListItems(new ArrayList<>(), courseId));
                        }

                        listViewWithPagination.showErrorFeedback(false);
                    } else {
                        listViewWithPagination.showErrorFeedback(true);
                    }
                });
    }

    /**
     * Same flow as getMoreResources but for one folder, with the page size passed in by the
     * caller.
     */
    private void getFolderResources(int courseId, int pageIndex, long folderId, int pageSize, ListViewWithPagination.DataResult result) {
        RetrofitSingleton.getAuth().create(CourseService.class).getCourseFolderResources(courseId, folderId, pageIndex, pageSize)
                .subscribe(courseResources -> {
                    result.gotBaseListItems(convertCourseResourcesToListItems(courseResources.getResources().getEntityArray(), courseId));

                }, throwable -> {
                    CourseResources cachedResources = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);

                    int numberOfItemsDisplayed = listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
                    if (cachedResources != null || numberOfItemsDisplayed > 0) {
                        if (cachedResources != null && cachedResources.getResources() != null) {
                            result.gotBaseListItems(convertCourseResourcesToListItems(cachedResources.getResources().getEntityArray(), courseId));
                        } else {
                            result.gotBaseListItems(convertCourseResourcesToListItems(new ArrayList<>(), courseId));
                        }

                        // Unlike getMoreResources, this feedback call is made only for the first
                        // page. A later page that fails while items are shown still gets its
                        // cached or empty items, but no feedback call.
                        if (pageIndex == 0) {
                            listViewWithPagination.showErrorFeedback(false);
                        }
                    } else {
                        listViewWithPagination.showErrorFeedback(true);
                    }
                });
    }

    /**
     * Wraps each resource in a ListItemCourseResource with its own tap handler, keeping input
     * order. An empty list gives an empty array.
     */
    private BaseListItem[] convertCourseResourcesToListItems(ArrayList<CourseResource> resourceItems, int courseId) {
        ArrayList<BaseListItem> list = new ArrayList<>();

        for (CourseResource courseResource : resourceItems) {
            ListItemCourseResource listItemCourseResource = new ListItemCourseResource(courseResource);

            listItemCourseResource.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                    super.wasClicked(holder, clickType, viewClicked);

                    // The element type is compared in lower case, so "Folder" and "FOLDER" both
                    // take the folder branch. getElementType must not return null here.
                    if (!courseResource.getElementType().toLowerCase().equals("folder")) { //item is not a folder
                        // getContentUrl is used when non-null, else getUrl. The analytics name
                        // carries the raw type: for example, type Link gives
                        // Course-open-web-view-from-resources-type-Link.
                        String url = courseResource.getContentUrl() != null ? courseResource.getContentUrl() : courseResource.getUrl(); //prefer the content url, fall back to the item url
                        setAnalyticsScreenNameAndSend("Course-open-web-view-from-resources-type-" + courseResource.getElementType());
                        ActivityWebView.openThisWithoutLoadingSpinner(ActivityCourseResources.this, url, courseResource.getTitle(), courseId);
                    } else { //item is a folder

                        setAnalyticsScreenNameAndSend("Course-Browse-resources-native");

                        // Opens a nested copy of this screen, passing the folder's element id as
                        // the folder key and its title as the name.
                        ActivityCourseResources.openThis(ActivityCourseResources.this, courseId, courseResource.getElementId(), courseResource.getTitle());
                    }
                    // Runs after either branch, so both navigations slide in from the left, the
                    // reverse of the pair in onBackPressed.
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            });

            list.add(listItemCourseResource);
        }

        return list.toArray(new BaseListItem[list.size()]);
    }

    /**
     * Adds only the non-null optional values to the bundle from initializeBundleForActivity. A
     * null folderId opens the top-level list.
     */
    public static void openThis(Context from, Integer courseId, Long folderId, String resourceName) {
        Bundle bundle = initializeBundleForActivity(courseId);

        if (folderId != null) {
            bundle.putLong(KEY_FOLDER_ID, folderId);
        }

        if (resourceName != null) {
            bundle.putString(KEY_RESOURCE_NAME, resourceName);
        }

        startActivityWithBundle(from, ActivityCourseResources.class, bundle);
    }

    public static void openThisWithoutRecordingCourseVisit(Context from, Integer courseId, Long folderId, String resourceName) {
        // Stores the course id only under key_course_id, which onCreate reads as its fallback. A
        // null courseId fails when unboxed.
        Bundle bundle = new Bundle();
        bundle.putInt("key_course_id", courseId);

        if (folderId != null) {
            bundle.putLong(KEY_FOLDER_ID, folderId);
        }

        if (resourceName != null) {
            bundle.putString(KEY_RESOURCE_NAME, resourceName);
        }

        startActivityWithBundle(from, ActivityCourseResources.class, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
