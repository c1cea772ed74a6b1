package seltavan.app.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;

public class ListViewWithPagination extends RelativeLayout {

    @BindView(R.id.base_recycle_view)
    BaseRecycleView baseRecycleView;
    @BindView(R.id.base_swipe_refresh_view)
    SwipeRefreshLayout swipeRefreshLayout;
    private static final long MAX_REQUESTS_PER_MS = 500l;

    public interface DataResult {
        void gotBaseListItems(BaseListItem[] baseListItems);

        void failedToGetList();

        void featureDisabled();

        ListViewWithPagination getListViewWithPagination();
    }

    public static abstract class DataInterface {
        public void requestItems(int pageIndex, DataResult dataResult) {

        }
    }

    private DataInterface dataInterface;
    private long lastRequest = 0;
    private BaseActivity activity;
    private boolean isMakingRequest = false;
    private boolean isListInformationAtStart = false;
    private String disabledText, noItemsText, moreItemsText, gettingMoreItemsText, failedNotificationText, failedListItemText, noMoreItems;
    private int pageSize = 40;
    private boolean paginationDisabled = false;
    private int currentPageIndex = 0;
    private Action<Integer> dataSetChangedListener;

    public ListViewWithPagination(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithPagination(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public  void init(BaseActivity activity, boolean isListInformationAtStart, String noItemsText, String moreItemsText, String disabledText,
                      String failedNotificationText, String failedListItemText, DataInterface dataInterface) {
        inflate(getContext(), R.layout.list_view_pagination, this);
        ButterKnife.bind(this);
        this.activity = activity;
        this.dataInterface = dataInterface;
        this.isListInformationAtStart = isListInformationAtStart;
        this.noItemsText = noItemsText;
        this.moreItemsText = moreItemsText;
        this.disabledText = disabledText;
        this.failedNotificationText = failedNotificationText;
        this.failedListItemText = failedListItemText;
        baseRecycleView.init(activity, new BaseRecycleViewAdapter());
        baseRecycleView.getAdapter().setListInformationItem(moreItemsText, isListInformationAtStart);

        baseRecycleView.setListener(new BaseRecycleView.RecyclerViewListener() {
            @Override
            public void reachedBottom() {
                Log.d("im", "reachedBottom: ");
                super.reachedBottom();
                baseRecycleView.stopScroll();
                if (!paginationDisabled && baseRecycleView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    requestItems(false);
                }
            }

            @Override
            public void reachedTop() {
                super.reachedTop();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        baseRecycleView.clearFocus();
        swipeRefreshLayout.clearFocus();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public BaseRecycleView getBaseRecycleView() {
        return baseRecycleView;
    }

    public void requestItems(final boolean refresh) {
        lastRequest = System.currentTimeMillis();

        if (isMakingRequest) {
            seltavan.app.utility.Log.appDev("Pagination item was already making request; cancelling this request.");
            return;
        }

        isMakingRequest = true;

        if (dataInterface == null) {
            seltavan.app.utility.Log.appError("DataInterface is null, failed to initialize ListViewWithPagination.");
            isMakingRequest = false;
            return;
        }
        if (refresh) {
            currentPageIndex = 0;
        }
        if (currentPageIndex > 0) {
            baseRecycleView.addEndPagination();
        }
        dataInterface.requestItems(currentPageIndex, new DataResult() {
            @Override
            public void gotBaseListItems(BaseListItem[] baseListItems) {
                baseRecycleView.getAdapter().removeTemporaryListItems();
                if (baseListItems.length == 0 && currentPageIndex == 0) {
                    baseRecycleView.getAdapter().setItems(null);
                    baseRecycleView.getAdapter().setListInformationItem(noItemsText, isListInformationAtStart);
                } else if (baseListItems.length > 0 && currentPageIndex > 0) {
                    baseRecycleView.getAdapter().addItems(baseListItems);
                } else if (baseListItems.length > 0 && currentPageIndex == 0) {
                    baseRecycleView.getAdapter().setItems(baseListItems);
                }
                currentPageIndex++;
                swipeRefreshLayout.setRefreshing(false);
                isMakingRequest = false;
                callDataSetChangedListeners();
            }

            @Override
            public void featureDisabled() {
                baseRecycleView.getAdapter().removeTemporaryListItems();
                baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
                baseRecycleView.getAdapter().setListInformationItem(disabledText, isListInformationAtStart);
                swipeRefreshLayout.setRefreshing(false);
                isMakingRequest = false;
                callDataSetChangedListeners();
            }

            @Override
            public void failedToGetList() {
                showErrorFeedback(true);
            }

            @Override
            public ListViewWithPagination getListViewWithPagination() {
                return ListViewWithPagination.this;
            }

        });
    }

    public void clear() {
        baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
        currentPageIndex = 0;
        baseRecycleView.getAdapter().setListInformationItem(moreItemsText, isListInformationAtStart);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPaginationDisabled(boolean disabled) {
        paginationDisabled = disabled;
        if (disabled) {
            baseRecycleView.getAdapter().removeTemporaryListItems();
            baseRecycleView.getAdapter().setListInformationItem("", isListInformationAtStart);
        }
    }

    public void manuallySetSwipeRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        if (swipeRefreshLayout == null) {
            seltavan.app.utility.Log.appError("swipeRefreshLayout was null while trying to set layout listener.");
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        } else {
            swipeRefreshLayout.setOnRefreshListener(this.onRefreshListener);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        if (!paginationDisabled) {
            requestItems(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    private void callDataSetChangedListeners() {
        if (dataSetChangedListener != null) {
            dataSetChangedListener.invoke(getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText());
        }
    }

    public void setDataSetChangedListener(Action<Integer> dataSetChangedListener) {
        this.dataSetChangedListener = dataSetChangedListener;
    }

    public void showErrorFeedback(boolean removeTemporaryAreaOfListItems) {
        if (removeTemporaryAreaOfListItems) {
            baseRecycleView.getAdapter().removeTemporaryListItems();
            baseRecycleView.getAdapter().setListInformationItem(failedListItemText, isListInformationAtStart);
        }

        showErrorSnackBar();
        swipeRefreshLayout.setRefreshing(false);
        isMakingRequest = false;
        callDataSetChangedListeners();
    }

    public void showErrorSnackBar() {
        swipeRefreshLayout.setRefreshing(false);
        if (activity != null && isOnScreen() && !TextUtils.isNullOrEmpty(failedNotificationText)) {
            activity.showActionSnackBar(failedNotificationText, activity.getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestItems(false);
                }
            });
        }
    }

    private boolean isOnScreen() {
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        Rect hitRect = new Rect();
        getHitRect(hitRect);
        return getLocalVisibleRect(hitRect);
    }

    /**
     * Records the current time as the time of the last request.
     */
    public void setLastRequestNow() {
        lastRequest = System.currentTimeMillis();
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }
}
