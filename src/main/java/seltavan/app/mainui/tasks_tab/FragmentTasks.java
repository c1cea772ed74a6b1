/*
 * Shows a user's tasks in up to three swipeable tabs (follow-up tasks, tasks with a deadline, and
 * tasks without one) and keeps them in step with the server. Each tab is a paginated list whose
 * data callback calls one of the fetch methods here. A fetch requests page after page, adding each
 * page to a holder list until a page comes back empty, then hands the whole list, converted to
 * list items, to the tab in one call. When any tab's data changes, resolveTabs recounts the items
 * and rebuilds the visible tab set that backs the pager adapter, or shows an empty placeholder
 * instead. Failed requests fall back to a cached copy when the error carries one, and a shared
 * error flag decides the placeholder text.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;
import com.seltavan.R;

import io.reactivex.Observable;

import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BaseViewHolder.ClickListenerType;
import seltavan.app.common.BaseViewHolder.ViewClickListener;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.ListViewWithPagination.DataInterface;
import seltavan.app.common.ListViewWithPagination.DataResult;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.model.jsonclasses.FollowUpTask;
import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.model.jsonclasses.Tasks;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.TasksService;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility.SectionType;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import retrofit2.HttpException;

public class FragmentTasks extends BaseFragment {


    /**
     * Static, so it is shared by every instance in the process. Once the deadline list has been
     * scrolled to its overdue tasks, no instance scrolls it again, and nothing in this class sets
     * it back to false.
     */
    public static boolean hasAlreadyAutoScrolledOnce = false;

    /**
     * When null, tasks come from the user-wide task endpoints; when set through setCourseId, they
     * come from that course's endpoints. It is read at each fetch, so it must be set before the
     * fragment starts fetching.
     */
    private Integer courseId;

    /**
     * Shared by the empty placeholder and every tab, so a pull-to-refresh anywhere reloads all
     * three tabs.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshUpListener = this::refreshAllTabs;

    /**
     * Collects follow-up pages across the recursive calls of one fetch and is cleared when a fetch
     * starts again at page zero.
     */
    private ArrayList<FollowUpTask> followUpTasksPaginationHolder;

    /**
     * Same role as the follow-up holder, for the no-deadline fetch.
     */
    private ArrayList<Task> noDeadlineTasksPaginationHolder;

    /**
     * Same role as the follow-up holder, for the deadline fetch.
     */
    private ArrayList<Task> deadlineTasksPaginationHolder;

    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Holds all three tabs in the order follow-up, deadline, no-deadline and is never shrunk.
     * visibleTabs is the subset, rebuilt by resolveTabs, that the pager adapter actually shows.
     */
    private ArrayList<TabList> tabSections = new ArrayList<>();
    private ArrayList<TabList> visibleTabs = new ArrayList<>();

    /**
     * Text of the last tab picked in the tab bar, which is the upper-cased page title; that is why
     * the fetch error paths upper-case the string resource before comparing. It stays empty until
     * the first selection event, so no title matches before then.
     */
    private String selectedTab = "";

    /**
     * Section of the last header emitted by the deadline conversion; a header is added only when a
     * group's section differs from it. It is reset only when the no-deadline fetch starts at page
     * zero, so otherwise it carries over from one deadline conversion to the next.
     */
    private GroupListsViaTimeWithHeadersUtility.SectionType lastSectionTypeHeaderAdded;

    @BindView(R.id.empty_tasks_placeholder) SwipeRefreshLayout emptyRefreshView;

    @BindView(R.id.no_content_text)TextView noContentTextView;

    @BindView(R.id.task_tabs) TabLayout tabLayout;

    @BindView(R.id.tabs_container_with_content) LinearLayout tabsContainerWithContent;

    /**
     * Set true by any fetch that fails with something other than a 403, and false by any page that
     * arrives. With three fetches running, the last one to finish decides it. resolveTabs reads it
     * for the placeholder text and then clears it.
     */
    private boolean errorRetrievingTasks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createThisViewAndBind(inflater, container, R.layout.fragment_tasks);

        // The placeholder is itself a SwipeRefreshLayout, so the user can pull to reload even when
        // no tab is shown.
        emptyRefreshView.setOnRefreshListener(onRefreshUpListener);

        // Tabs must exist before the adapter is built, because the adapter reads visibleTabs,
        // which resolveTabs fills from tabSections.
        createLists();

        createPageAdaptors(view);

        return view;
    }

    private void createLists() {

        // Follow up tasks
        TabList followUpTab = new TabList(getContext(), getString(R.string.tab_follow_up));
        followUpTasksPaginationHolder = new ArrayList<>();
        // The list's offset is passed on as the page index, and the fetch then walks further pages
        // by itself.
        tabSections.add(initList(followUpTab, new DataInterface() {
            @Override
            public void requestItems(int offset, DataResult dataResult) {
                super.requestItems(offset,dataResult);

                getFollowUpTasks(followUpTasksPaginationHolder, offset, getTab(getString(R.string.tab_follow_up)).getPageSize(), dataResult);
            }
        }));
        followUpTab.manuallySetSwipeRefreshListener(onRefreshUpListener);
        followUpTab.setDataSetChangedListener(new Action<Integer>() {
            @Override
            public void invoke(Integer parameterIn) {
                super.invoke(parameterIn);

                //    If all the list return no items it may have 0 visible tabs after all has returned.
                //    If even one of the tabs has items we are calling recreate tabs, by
                //    notifyDataSetChanged method on the sectionsPagerAdapter.

                resolveTabs();
            }
        });
        // Pagination is switched off because each fetch method already loops through every page
        // before delivering items.
        followUpTab.setPaginationDisabled(true);


        // Deadline tasks
        deadlineTasksPaginationHolder = new ArrayList<>();
        TabList deadlineTab = new TabList(getContext(), getString(R.string.tab_deadline));
        tabSections.add(initList(deadlineTab, new DataInterface() {
            @Override
            public void requestItems(int offset, DataResult dataResult) {
                super.requestItems(offset,dataResult);

                getDeadlineTasks(deadlineTasksPaginationHolder, offset, getTab(getString(R.string.tab_deadline)).getPageSize(), dataResult);
            }
        }));
        deadlineTab.manuallySetSwipeRefreshListener(onRefreshUpListener);
        deadlineTab.setDataSetChangedListener(new Action<Integer>() {
            @Override
            public void invoke(Integer parameterIn) {
                super.invoke(parameterIn);

                //    If all the list return no items it may have 0 visible tabs after all has returned.
                //    If even one of the tabs has items we are calling recreate tabs, by
                //    notifyDataSetChanged method on the sectionsPagerAdapter.

                resolveTabs();
            }
        });
        deadlineTab.setPaginationDisabled(true);


        // No deadline tasks
        noDeadlineTasksPaginationHolder = new ArrayList<>();
        TabList noDeadlineTab = new TabList(getContext(), getString(R.string.tab_no_deadline));
        tabSections.add(initList(noDeadlineTab, new DataInterface() {
            @Override
            public void requestItems(int offset, DataResult dataResult) {
                super.requestItems(offset,dataResult);

                getNoDeadlineTasks(noDeadlineTasksPaginationHolder, offset, getTab(getString(R.string.tab_no_deadline)).getPageSize(), dataResult);
            }
        }));
        noDeadlineTab.manuallySetSwipeRefreshListener(onRefreshUpListener);
        noDeadlineTab.setDataSetChangedListener(new Action<Integer>() {
            @Override
            public void invoke(Integer parameterIn) {
                super.invoke(parameterIn);

                //    If all the list return no items it may have 0 visible tabs after all has returned.
                //    If even one of the tabs has items we are calling recreate tabs, by
                //    notifyDataSetChanged method on the sectionsPagerAdapter.

                resolveTabs();
            }
        });
        noDeadlineTab.setPaginationDisabled(true);

    }

    /**
     * Configures a tab with the activity, its empty and error texts and the callback that loads
     * its items, then returns the same tab so it can be added inline.
     */
    private TabList initList(TabList tab, DataInterface requestItemsDataInterface){
        tab.init((BaseActivity) getActivity(), false,
                getString(R.string.you_currently_have_no_tasks), "",
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_retrieve_tasks),
                getString(R.string.failed_to_retrieve_tasks),
                requestItemsDataInterface);

        return tab;
    }

    private TabList getTab(String title) {
        // Finds a tab by the string used as its title. single() throws unless exactly one tab
        // matches, so the three titles must stay distinct.
        return Stream.of(tabSections).filter(element -> element.getTabTitle().equals(title)).single();
    }

    private void createPageAdaptors(View v) {
        sectionsPagerAdapter = new SectionsPagerAdapter();
        ViewPager viewPager = v.findViewById(R.id.task_viewpager);
        viewPager.setAdapter(sectionsPagerAdapter);

        // Links the tab bar to the pager so that tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // This extra listener only records the selected tab's text, which the fetch error paths
        // use to decide whether to show the snackbar.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getText().toString();
            }
        });

        // visibleTabs is still empty here, so the pager starts with no pages until resolveTabs
        // fills it.
        sectionsPagerAdapter.notifyDataSetChanged();
    }

    private void refreshAllTabs() {
        Log.appDev("Refreshing all tasks tabs");

        // Preset so the placeholder shows a loading text instead of a stale message while the
        // requests run.
        noContentTextView.setText(getString(R.string.getting_more_items));

        // Each tab's request goes through its DataInterface to the matching fetch method below.
        Stream.of(tabSections).forEach(tabList -> tabList.requestItems(true));
    }

    public void setCourseId(Integer courseId){
        this.courseId = courseId;
    }

    @Override
    public void refresh() {
        super.refresh();

        refreshAllTabs();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads all tabs every time the fragment starts, not only when it is first created.
        refreshAllTabs();
    }

    /**
     * Fetches follow-up tasks page by page. levelOfRecursion is the page index sent to the server,
     * and each non-empty page is appended to the holder before the next page is requested. Example
     * with pageSize 20 and 45 tasks: pages 0, 1 and 2 return 20, 20 and 5, page 3 returns none,
     * and the tab then receives all 45 items in one call.
     */
    public void getFollowUpTasks(ArrayList<FollowUpTask> followUpTaskArrayList, int levelOfRecursion, int pageSize, DataResult dataResult){

        Observable<FollowUpTasks> observable;

        if(courseId != null){
            // get followups from a specific course
            observable = RetrofitSingleton.getAuth().create(CourseService.class).getListOfCourseFollowupTasks(courseId, levelOfRecursion, pageSize);
        }else{
            observable = RetrofitSingleton.getAuth().create(TasksService.class).getListOfFollowUpTasks(levelOfRecursion, pageSize);
        }

        // Starting at page zero drops whatever an earlier fetch collected; later pages must keep
        // it.
        if(levelOfRecursion == 0){
            followUpTaskArrayList.clear();
        }

        observable.subscribe(followUpTasks -> {

            // An empty page marks the end, so only then is the collected list converted and
            // delivered.
            if(followUpTasks.getFollowUpTasks().size() == 0){

                dataResult.gotBaseListItems(convertFollowUpTasksToFollowUpListItems(followUpTaskArrayList));

            } else {

                followUpTaskArrayList.addAll(followUpTasks.getFollowUpTasks());

                getFollowUpTasks(followUpTaskArrayList, levelOfRecursion + 1, pageSize, dataResult);

            }

            errorRetrievingTasks = false;

        }, throwable -> {

            // A 403 means the feature is off, and returning early keeps both the error flag and
            // the snackbar out of it.
            if(throwable instanceof HttpException && ((((HttpException) throwable).code() == 403))){
                // If we got 403. Feature is disabled.
                dataResult.featureDisabled();
                return;
            }

            errorRetrievingTasks = true;

            // Yields the cached response attached to a connectivity error, or null when there is
            // none.
            FollowUpTasks cachedFollowUpTasks = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(FollowUpTasks.class, throwable);
            if (cachedFollowUpTasks != null) {

                // Only the cached copy is shown, not the pages already gathered in the holder.
                dataResult.gotBaseListItems(convertFollowUpTasksToFollowUpListItems(cachedFollowUpTasks.getFollowUpTasks()));

                // Beyond the first-page rule, the snackbar appears only when no tab is shown yet
                // or the follow-up tab is the selected one.
                if (levelOfRecursion == 0) {
                    // If we are on the first page we want to show the snackbar error
                    if (getVisibleTabCount() == 0 || selectedTab.equals(getString(R.string.tab_follow_up).toUpperCase()))
                        showErrorSnackBar();
                }

            } else {
                // Without a cache the tab shows its failure text, and this fetch still tries the
                // snackbar, which then depends only on isFragmentOnScreen.
                dataResult.failedToGetList();
                showErrorSnackBar();
            }
        });
    }

    public void showErrorSnackBar() {

        // Needs a BaseActivity to host the snackbar. Its retry action reloads all three tabs.
        if (getActivity() != null && getActivity() instanceof BaseActivity && isFragmentOnScreen()) {
            ((BaseActivity) getActivity()).showActionSnackBar(getString(R.string.failed_to_retrieve_tasks), getString(R.string.retry),view -> refreshAllTabs());
        }

    }

    /**
     * Returns true inside a course screen. In the main UI it returns true only while that pager
     * has the TASKS tab selected, and any other host activity gives false.
     */
    private boolean isFragmentOnScreen() {
        // Only show error when fragment is on screen

        // If we are inside a course we do not use the view pager in main ui

        if(courseId != null){
            return true;
        }

        if(getActivity() instanceof ActivityMainUI){
            ViewPagerMainUI viewPagerMainUI = ((ActivityMainUI)getActivity()).getViewPagerMainUI();

            if(viewPagerMainUI != null && viewPagerMainUI.getCurrentTabSelected() == ViewPagerMainUI.TabKey.TASKS){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Same paging loop as the follow-up fetch, against the general task list. The deadline filter
     * is applied only during conversion, so this fetch and the no-deadline fetch download the same
     * pages and keep different halves of them.
     */
    public void getDeadlineTasks(ArrayList<Task> tasksArrayList, int levelOfRecursion, int pageSize, DataResult dataResult){

        if(levelOfRecursion == 0){
            tasksArrayList.clear();
        }

        Observable<Tasks> tasksObservable;

        if(courseId != null){
            // get tasks from a specific course
            tasksObservable = RetrofitSingleton.getAuth().create(CourseService.class).getListOfCourseTasks(courseId, levelOfRecursion, pageSize);
        } else {
            tasksObservable = RetrofitSingleton.getAuth().create(TasksService.class).getListOfTasks(levelOfRecursion, pageSize);
        }

        tasksObservable.subscribe(tasks -> {
            if (tasks.getTasks().size() == 0) {

                // Registered before the items are delivered, so the scroll runs after the list has
                // laid them out.
                getTab(getString(R.string.tab_deadline)).getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(scrollToLastOverdueDeadlineTaskListener);

                dataResult.gotBaseListItems(convertTasksToDeadlineListItems(levelOfRecursion == 0, tasksArrayList));

            } else {

                tasksArrayList.addAll(tasks.getTasks());

                getDeadlineTasks(tasksArrayList,levelOfRecursion + 1, pageSize, dataResult);

            }

            errorRetrievingTasks = false;

        }, throwable -> {

            if(throwable instanceof HttpException && ((((HttpException) throwable).code() == 403))){
                // If we got 403. Feature is disabled.
                dataResult.featureDisabled();
                return;
            }

            errorRetrievingTasks = true;

            Tasks cachedTasks = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Tasks.class, throwable);
            if(cachedTasks != null) {

                // Cached items get the same one-time scroll as fresh ones.
                getTab(getString(R.string.tab_deadline)).getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(scrollToLastOverdueDeadlineTaskListener);

                dataResult.gotBaseListItems(convertTasksToDeadlineListItems(levelOfRecursion == 0, cachedTasks.getTasks()));

                if (levelOfRecursion == 0) {
                    //     If we are on the first page we want to show the snackbar error
                    if (selectedTab.equals(getString(R.string.tab_deadline).toUpperCase())) {
                        showErrorSnackBar();
                    }
                }

            } else {
                // Without a cache only the tab's failure text is shown; this path shows no
                // snackbar.
                dataResult.failedToGetList();
            }

        });
    }

    /**
     * One-shot listener: it removes itself on its first layout pass, so each registration triggers
     * at most one scroll attempt.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollToLastOverdueDeadlineTaskListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            getTab(getString(R.string.tab_deadline)).getBaseRecycleView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

            scrollToLastOverdueDeadlineTask();
        }

    };

    /**
     * Finds the last item in the deadline list whose section is OVERDUE and scrolls it to the top
     * edge. Example: a header at 0, overdue tasks at 1 and 2, a header at 3 and a this-week task
     * at 4 give position 2. With no overdue task the position stays 0, the top. Any exception is
     * logged rather than thrown.
     */
    private void scrollToLastOverdueDeadlineTask() {
        android.util.Log.d("task","scrollToLastOverdueDeadlineTask");

        // Dereferences getActivity(), so the fragment must still be attached when the layout pass
        // fires.
        getActivity().runOnUiThread(() -> {

            try {

                // Because the flag is checked inside the posted block, a listener that fires after
                // the first scroll does nothing.
                if (hasAlreadyAutoScrolledOnce) {
                    return;
                }

                TabList tabList = getTab(getString(R.string.tab_deadline));

                ArrayList<BaseListItem> baseListItems = tabList.getBaseRecycleView().getAdapter().getItemsArrayList();

                int positionToScrollTo = 0;

                for (int i = 0; i < baseListItems.size(); i++) {

                    BaseListItem baseListItem = baseListItems.get(i);

                    if (baseListItem instanceof ListItemTask) {

                        ListItemTask listItemTask = (ListItemTask) baseListItem;

                        // The index keeps being overwritten, so the last overdue item wins.
                        if (listItemTask.getSectionType() == GroupListsViaTimeWithHeadersUtility.SectionType.OVERDUE) {
                            positionToScrollTo = i;
                        }
                    }
                }

                android.util.Log.d("task","scrollToLastOverdueDeadlineTask positionToScrollTo: " + positionToScrollTo);
                ((LinearLayoutManager) tabList.getBaseRecycleView().getLayoutManager()).scrollToPositionWithOffset(positionToScrollTo, 0);

                tabList.getBaseRecycleView().requestLayout();

                hasAlreadyAutoScrolledOnce = true;

            } catch (Exception e) {
                Log.appStackTrace(e);
            }

        });

    }

    /**
     * Same paging loop as the deadline fetch, but starting at page zero also resets the header
     * tracking used by the deadline conversion.
     */
    public void getNoDeadlineTasks(ArrayList<Task> tasksArrayList, int levelOfRecursion, int pageSize, DataResult dataResult) {

        if(levelOfRecursion == 0){
            tasksArrayList.clear();
        }

        // With this cleared, the next deadline conversion opens with a header for its first group.
        if(levelOfRecursion == 0){
            lastSectionTypeHeaderAdded = null;
        }

        Observable<Tasks> tasksObservable;

        if(courseId != null){
            // get tasks from a specific course
            tasksObservable = RetrofitSingleton.getAuth().create(CourseService.class).getListOfCourseTasks(courseId, levelOfRecursion, pageSize);
        } else {
            tasksObservable = RetrofitSingleton.getAuth().create(TasksService.class).getListOfTasks(levelOfRecursion, pageSize);
        }

        tasksObservable.subscribe(tasks -> {
            if(tasks.getTasks().size() == 0){

                // Tasks that have a deadline are dropped during conversion.
                dataResult.gotBaseListItems(convertTasksToNoDeadlineListItems(tasksArrayList));

            } else {

                tasksArrayList.addAll(tasks.getTasks());

                getNoDeadlineTasks(tasksArrayList,levelOfRecursion + 1, pageSize, dataResult);

            }

            errorRetrievingTasks = false;

        },throwable -> {

            if(throwable instanceof HttpException && ((((HttpException) throwable).code() == 403))){
                // If we got 403. Feature is disabled.
                dataResult.featureDisabled();
                return;
            }

            errorRetrievingTasks = true;

            Tasks cachedTasks = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Tasks.class, throwable);
            if (cachedTasks != null) {

                dataResult.gotBaseListItems(convertTasksToNoDeadlineListItems(cachedTasks.getTasks()));

                if (levelOfRecursion == 0) {
                    // If we are on the first page we want to show the snackbar error
                    if (selectedTab.equals(getString(R.string.tab_no_deadline).toUpperCase()))
                        showErrorSnackBar();
                }

            } else {

                dataResult.failedToGetList();

            }
        });
    }

    /**
     * Each page is a TabList view taken from visibleTabs, so the page object and its view are the
     * same instance.
     */
    private class SectionsPagerAdapter extends PagerAdapter {

        SectionsPagerAdapter(){

        }

        @Override
        public int getCount() {
            return getVisibleTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            ListViewWithPagination listViewWithPagination = visibleTabs.get(position);

            // A tab may still be attached after a data change, and adding a view that already has
            // a parent throws, so it is added only when missing.
            if(collection.indexOfChild(listViewWithPagination) == -1) {
                collection.addView(listViewWithPagination);
            }

            return listViewWithPagination;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return visibleTabs.get(position).getTabTitle().toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {

            // Anything that is not a TabList is logged and reported as position 0.
            if(!(object instanceof TabList)){
                Log.appError("Object was not instance of TasksListViewWithPagination on getItemPosition");
                return 0;
            }

            TabList tab = (TabList)object;

            // Tabs dropped from visibleTabs return POSITION_NONE so that notifyDataSetChanged
            // removes their pages; the others report their new index.
            int index = visibleTabs.indexOf(tab);

            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // True only when the page object is the view itself, which matches what
            // instantiateItem returns.
            return o==view;
        }

    }

    /**
     * Wraps each follow-up task in a list item, keeping the order. A null list yields an empty
     * array.
     */
    private BaseListItem[] convertFollowUpTasksToFollowUpListItems(ArrayList<FollowUpTask> followUpTaskArrayList) {

        ArrayList<BaseListItem> baseListItemArrayList = new ArrayList<>();

        if (followUpTaskArrayList != null) {

            Stream.of(followUpTaskArrayList).forEach(element -> {
                baseListItemArrayList.add(new ListItemFollowUpTask(element));
            });

        }

        return baseListItemArrayList.toArray(new BaseListItem[baseListItemArrayList.size()]);

    }

    /**
     * Keeps only tasks with a deadline and groups them by time section with the utility. Before
     * each group whose section differs from the last header added, it emits a header, followed by
     * one ListItemTask per task. Example: an OVERDUE group with two tasks and a THIS_WEEK group
     * with one give header, task, task, header, task, for five items.
     */
    private BaseListItem[] convertTasksToDeadlineListItems(boolean isRefresh, ArrayList<Task> tasksArrayList) {

        ArrayList<BaseListItem> baseListItemArrayList = new ArrayList<>();

        if (tasksArrayList != null) {

            List<Task> taskListNoDeadlinesRemoved = Stream.of(tasksArrayList).filter(task -> task.getDeadline() != null).collect(Collectors.toList());

            Stream.of(GroupListsViaTimeWithHeadersUtility.sortListItemsIntoHeadersThisWeekNextWeekEtc(taskListNoDeadlinesRemoved)).forEach(taskNext -> {

                if (lastSectionTypeHeaderAdded == null || lastSectionTypeHeaderAdded != taskNext.getKey()) {

                    ListItemHeader listItemHeader = new ListItemHeader(getTaskSectionHeaders(getActivity(), taskNext.getKey()));
                    // The overdue header gets a red text colour.
                    if (taskNext.getKey() == GroupListsViaTimeWithHeadersUtility.SectionType.OVERDUE)
                        listItemHeader.setTextColor(R.color.seltavanRed600);
                    baseListItemArrayList.add(listItemHeader);
                    lastSectionTypeHeaderAdded = taskNext.getKey();
                }

                Stream.of(taskNext.getValue()).forEach(next -> {

                    ListItemTask listItem = new ListItemTask(next,taskNext.getKey());

                    listItem.setClickListenerListItem(new ViewClickListener() {
                        @Override
                        public void wasClicked(BaseViewHolder holder, ClickListenerType listenerType, View view) {
                            super.wasClicked(holder, listenerType, view);
                            // Opens the task's content URL in a web view. The course id comes from
                            // the hosting activity's intent, defaulting to -1 when the extra is
                            // absent, or is null when the context is not a BaseActivity.
                            ActivityWebView.openThisWithoutLoadingSpinner(getContext(), next.getContentUrl(), next.getTitle(), (getContext() instanceof BaseActivity ? ((BaseActivity)getContext()).getIntent().getIntExtra("key_course_visit_course_id",-1) : null));
                        }
                    });

                    baseListItemArrayList.add(listItem);
                });

            });

        }

        return baseListItemArrayList.toArray(new BaseListItem[baseListItemArrayList.size()]);
    }

    /**
     * Maps a section to its header text. A null context, or a section not listed here, logs an
     * error and returns the fallback text.
     */
    public static String getTaskSectionHeaders(Context context, SectionType sectionType) {

        if (context != null) {

            if (sectionType == SectionType.OVERDUE) {
                return context.getString(R.string.overdue_header);
            } else if (sectionType == SectionType.THIS_WEEK) {
                return context.getString(R.string.this_week_header);
            } else if (sectionType == SectionType.NEXT_WEEK) {
                return context.getString(R.string.next_week_header);
            } else if (sectionType == SectionType.UPCOMING) {
                return context.getString(R.string.upcoming_header);
            } else if (sectionType == SectionType.NO_DATE) {
                return context.getString(R.string.no_deadline_header);
            }

        }

        Log.appError("Could not get section header name.");

        return "NA";
    }

    /**
     * Keeps only tasks without a deadline and wraps each in a list item with no section type.
     */
    private BaseListItem[] convertTasksToNoDeadlineListItems(ArrayList<Task> tasksArrayList) {

        // Orders tasks by deadline time and places null deadlines last; two nulls compare equal.
        Comparator<Task> compareByDeadline = (o1, o2) -> {

            if (o1.getDeadline() == null && o2.getDeadline() == null){
                return 0;
            } else if (o1.getDeadline() == null) {
                // 1 Always sort deadline null last
                return 1;
            } else if (o2.getDeadline() == null) {
                // -1 Always sort deadline null last
                return -1;
            }

            if (o1.getDeadline().getMillis() < o2.getDeadline().getMillis()) {
                return -1;
            }

            if (o1.getDeadline().getMillis() < o2.getDeadline().getMillis()) {
                return 1;
            }

            return 0;
        };

        ArrayList<BaseListItem> baseListItemArrayList = new ArrayList<>();

        if (tasksArrayList != null) {

            List<Task> noDeadlineTasks = Stream.of(tasksArrayList).filter(task -> task.getDeadline() == null).sorted(compareByDeadline).collect(Collectors.toList());

            Stream.of(noDeadlineTasks).forEach(next -> {
                baseListItemArrayList.add(new ListItemTask(next, null));
            });

        }

        return baseListItemArrayList.toArray(new BaseListItem[baseListItemArrayList.size()]);
    }

    private int getVisibleTabCount() {
        return visibleTabs.size();
    }

    //    If all the list return no items it may have 0 visible tabs after all has returned.
    //    If even one of the tabs has items we are calling recreate tabs, by
    //    notifyDataSetChanged method on the sectionsPagerAdapter.

    private void resolveTabs(){

        // resolveTabs runs after any tab's data changes and can arrive after the fragment is
        // detached, when getString would throw, so it returns early in that case.
        if(!isAdded()){
            return;
        }

        // Every tab is stamped, not only the one whose data changed.
        Stream.of(tabSections).forEach(ListViewWithPagination::setLastRequestNow);

        // These counts leave out the adapter's temporary items and text rows, so a list that only
        // shows a message counts as zero.
        int noDeadlineCount = getTab(getString(R.string.tab_no_deadline)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
        int deadlineCount = getTab(getString(R.string.tab_deadline)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
        int followUpCount = getTab(getString(R.string.tab_follow_up)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();

        // Check whether there is tasks in one of the lists.
        // Then create the visible tabs.

        // Clear visible tabs and add again when all list has returned
        visibleTabs.clear();

        if (followUpCount > 0) {
            visibleTabs.add(getTab(getString(R.string.tab_follow_up)));
        }

        // The deadline and no-deadline tabs appear together when either has items. Example:
        // follow-up 0, deadline 3 and no-deadline 0 give two tabs, deadline then no-deadline.
        if (deadlineCount > 0 || noDeadlineCount > 0) {
            visibleTabs.add(getTab(getString(R.string.tab_deadline)));
            visibleTabs.add(getTab(getString(R.string.tab_no_deadline)));
        }

        // With no tab to show, the pager area is hidden and the placeholder says whether loading
        // failed or there are simply no tasks.
        if (getVisibleTabCount() == 0) {
            tabsContainerWithContent.setVisibility(View.GONE);
            emptyRefreshView.setVisibility(View.VISIBLE);

            if(errorRetrievingTasks){
                noContentTextView.setText(getString(R.string.failed_to_retrieve_tasks));
            } else {
                noContentTextView.setText(getString(R.string.you_currently_have_no_tasks));
            }

        } else {
            tabsContainerWithContent.setVisibility(View.VISIBLE);
            emptyRefreshView.setVisibility(View.GONE);
        }

        // Stops the placeholder's refresh spinner whichever branch ran.
        emptyRefreshView.setRefreshing(false);

        // Makes the pager query getCount and getItemPosition again against the rebuilt
        // visibleTabs.
        sectionsPagerAdapter.notifyDataSetChanged();

        // Cleared so that an old failure does not decide the text on the next pass.
        errorRetrievingTasks = false;
    }

}
