/*
 * Wraps RecyclerView so a screen can attach its adapter and a vertical linear layout in one call,
 * filling either from the top or from the bottom, and receive scroll-edge callbacks through one
 * listener object. The adapter must be a BaseRecycleViewAdapter, because getAdapter casts to it
 * and the scroll-to-bottom and pagination helpers read and append its items. setListener installs
 * the scroll callbacks and also turns on the touch check, so with no listener set the view behaves
 * as a plain RecyclerView.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.utility.PauseImageLoaderOnScrollListener;

public class BaseRecycleView extends RecyclerView {
    private RecyclerViewListener recyclerViewListener;

    public RecyclerViewListener getRecyclerViewListener() {
        return recyclerViewListener;
    }

    public BaseRecycleView(Context context) {
        super(context);
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity, BaseRecycleViewAdapter adapter) {
        this.setAdapter(adapter);
        this.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
            }
        });
    }

    public void initStackFromBottom(Activity activity, BaseRecycleViewAdapter adapter) {
        this.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
            }
        };
        // Lays items out from the bottom edge, so content shorter than the view sits at the bottom
        // rather than the top.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
    }


    @Override
    public BaseRecycleViewAdapter getAdapter() {
        // Throws ClassCastException if an adapter of any other type was set directly on the view.
        return (BaseRecycleViewAdapter) super.getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (recyclerViewListener == null) {
            return super.onTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Runs only on finger lift, and only when the content fits so that neither direction
            // can scroll. The scroll listener never reports this case because no scroll takes
            // place.
            if (!canScrollVertically(-1) && !canScrollVertically(1)) {
                recyclerViewListener.couldNotScroll();
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setListener(RecyclerViewListener listener) {

        this.recyclerViewListener = listener;
        // Removes every scroll listener already on the view, including any added by other code, so
        // repeated calls don't stack duplicates; other scroll listeners must be added after this
        // call.
        this.clearOnScrollListeners();
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerViewListener == null) {
                    return;
                }
                // Ignores zero vertical deltas, such as purely horizontal moves and the zero
                // callback RecyclerView sends after a layout.
                if (dy == 0) {
                    return;
                }
                // dy is the pixel delta, positive when moving toward later items.
                recyclerViewListener.scrolling(dy);

                // Bottom is tested first, so when neither direction can scroll only reachedBottom
                // fires.
                if (canScrollVertically(1) == false) {
                    recyclerViewListener.reachedBottom();
                } else if (canScrollVertically(-1) == false) {
                    recyclerViewListener.reachedTop();
                }
            }
        });
        this.addOnScrollListener(new PauseImageLoaderOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    public void scrollToBottomOfList() {
        scrollToPosition(this.getAdapter().getItems().length - 1);
    }
    public void scrollToTopOfList() {
        Log.d("im", "scrollToTopOfList: ");
        scrollToPosition(0);
    }

    /**
     * Every callback defaults to doing nothing, so a subclass overrides only what it needs;
     * getScrollCounter returns -1 unless overridden.
     */
    public abstract static class RecyclerViewListener {
        public void scrolling(int direction) {
        }

        public void reachedBottom() {

        }

        public void reachedTop() {

        }

        public void couldNotScroll() {

        }
        public int getScrollCounter() {
            return -1;
        }

        public void setScrollCounter(int scrollCounter) {
        }
    }

    public void addEndPagination() {
        // Appends the temporary spinner item and jumps to it so it is on screen.
        this.getAdapter().addLastItem(new ListItemTemporaryPaginationSpinner());
        this.scrollToBottomOfList();
    }
}
