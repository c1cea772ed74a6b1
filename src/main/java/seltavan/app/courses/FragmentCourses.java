/*
 * Shows courses as a paged list and opens a course screen when a row is tapped. The paged list
 * view calls requestItems with a page index, and getCourses fetches that page from the course
 * service. It then hands the DataResult one of three things: the page, a cached copy carried by a
 * connectivity error, or a failure or disabled signal. Each course becomes a ListItemCourse whose
 * click listener fetches that course's features and opens ActivityCourse with them. The view must
 * be bound by createThisViewAndBind before init runs, and items are requested again on every
 * resume and refresh.
 */
package seltavan.app.courses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.ListOfCourses;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class FragmentCourses extends BaseFragment {

    /**
     * Filled by the generated binding during createThisViewAndBind, so it is null before that call
     * and again after unbind.
     */
    @BindView(R.id.pagination_view)
    ListViewWithPagination listViewWithPagination;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen before the init call below, which dereferences
        // listViewWithPagination.
        View rootView = createThisViewAndBind(inflater, container, R.layout.fragment_courses_list);

        listViewWithPagination.init((BaseActivity) getActivity(), false, TextUtils.getStandardOrHigherEducationString(R.string.no_courses), getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                TextUtils.getStandardOrHigherEducationString(R.string.failed_to_get_course_items), TextUtils.getStandardOrHigherEducationString(R.string.failed_to_get_course_items),
                new ListViewWithPagination.DataInterface() {
                    @Override
                    public void requestItems(int pageIndex, final ListViewWithPagination.DataResult dataResult) {
                        super.requestItems(pageIndex, dataResult);
                        // pageIndex is the index of the page wanted; the page size comes from the
                        // list view itself.
                        getCourses(pageIndex, dataResult);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and refresh make the same request with the same flag, so both go through the
        // DataInterface passed to init.
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void refresh()
    {
        super.refresh();
        listViewWithPagination.requestItems(true);
    }

    /**
     * Requests page pageIndex with the list's own page size; the third argument is always 1. On
     * error, an HTTP forbidden response marks the feature disabled. Any other error falls back to
     * a cached ListOfCourses carried inside the error, and the list is told the fetch failed only
     * when there is no cache.
     */
    private void getCourses(int pageIndex, final ListViewWithPagination.DataResult dataResult) {
        RetrofitSingleton.getAuth().create(CourseService.class).getCoursesList(pageIndex, listViewWithPagination.getPageSize(), 1).subscribe(listOfCourses -> gotListOfCourses(listOfCourses, dataResult), throwable -> {
            if (RetrofitSingleton.isHttpForbidden(throwable)) {
                dataResult.featureDisabled();
            }

            else {
                ListOfCourses listOfCourses = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfCourses.class, throwable);
                if (listOfCourses != null) {
                    gotListOfCourses(listOfCourses, dataResult);
                    // The snackbar appears only when the cached data is for the first page, so
                    // later cached pages do not show it again.
                    if (pageIndex == 0) {
                       dataResult.getListViewWithPagination().showErrorSnackBar();
                    }
                }
                else {
                    dataResult.failedToGetList();
                }
            }
        });
    }

    /**
     * The whole page is converted and delivered in one gotBaseListItems call.
     */
    private void gotListOfCourses(final ListOfCourses listOfCourses, final ListViewWithPagination.DataResult dataResult) {
        dataResult.gotBaseListItems(convertCoursesToListItems(listOfCourses.getEntityArray()));
    }

    /**
     * A null list gives an empty array, so a response without an entity array still completes the
     * page. Each row's listener captures its own PersonCourse through the final loop variable.
     */
    private BaseListItem[] convertCoursesToListItems(ArrayList<PersonCourse> courses)
    {
        ArrayList<BaseListItem> list = new ArrayList<>();

        if (courses != null)
        {
            for (final PersonCourse personCourse: courses)
            {
                ListItemCourse listItemCourse = new ListItemCourse(personCourse);

                listItemCourse.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickListenerType, View item) {
                        super.wasClicked(holder, clickListenerType, item);
                        // Every tap starts a new feature request for that course; nothing from an
                        // earlier tap is reused.
                        RetrofitSingleton.getAuth().create(CourseService.class).getCourseFeatures(personCourse.getCourseId()).subscribe(courseFeatures -> gotCourseFeatures(courseFeatures, personCourse), throwable -> {
                            // When the error carries a cached copy, the course opens from the
                            // cache and the error toast is still shown; without a cache only the
                            // toast appears.
                            CourseFeature cacheObjectFromError = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseFeature.class, throwable);
                            if (cacheObjectFromError != null) {
                                gotCourseFeatures(cacheObjectFromError, personCourse);
                                failedToGetCourseFeature(throwable.getMessage());
                            }
                            else {
                                failedToGetCourseFeature(throwable.getMessage());
                            }
                        });
                    }
                });
                list.add(listItemCourse);
            }
        }
        return list.toArray(new BaseListItem[list.size()]);
    }


    /**
     * Exceptions from logging or from the toast are caught and printed, for example when
     * getActivity() returns null and makeText cannot use it.
     */
    private void failedToGetCourseFeature(String errorMessage)
    {
        try {
            Log.appError("Failed to get course list. Reason: " + errorMessage);
            Toast.makeText(getActivity(), TextUtils.getStandardOrHigherEducationString(R.string.failed_to_get_course_items), Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotCourseFeatures(CourseFeature courseFeatures, PersonCourse personCourse) {
        // Features can arrive after the fragment is detached, when getContext() and getActivity()
        // return null, so navigation is skipped then.
        if (isAdded()) {
            ActivityCourse.openThis(getContext(), courseFeatures, personCourse, personCourse.getCourseId());
            // overridePendingTransition only takes effect when called right after an activity is
            // started, so it follows openThis directly.
            getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }
}
