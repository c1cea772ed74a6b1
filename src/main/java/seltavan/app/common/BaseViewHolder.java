/*
 * Provides the shared binding and click handling for every list row. The adapter calls setDataItem
 * with the row's item, which resets the view, stores the item and wires the item's click listener
 * onto either the whole row or the view ids that listener names. Taps and long presses on those
 * views go through one ViewClickListener, together with the holder, the click type and the clicked
 * view. Recycling drops the listener, so handlers left on views do nothing until the next bind
 * sets a new one. CustomURLSpan reads the bound item's link listener at click time.
 */
package seltavan.app.common;

import android.content.Context;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected BaseListItem currentBaseListItem;
    protected int currentPosition;
    protected ViewClickListener viewClickListener;
    private View currentView;


    protected BaseViewHolder(final View view) {
        super(view);
        currentView = view;
        // Binds the subclass's annotated view fields to the row view, so they are ready before any
        // bind call.
        ButterKnife.bind(this, view);
    }

    public View getCurrentView() {
        return currentView;
    }

    public void onRecycled(BaseViewHolder baseViewHolder) {
        viewClickListener = null;
        clearAllClickListeners();
    }


    protected void setDataItem(BaseListItem baseListItem) {
        // resetView runs first so a subclass can clear leftovers from the previous item. The
        // listener is cleared too, so an item without one gets no click callbacks through this
        // holder.
        resetView();
        viewClickListener = null;
        currentBaseListItem = baseListItem;
        if (baseListItem.getViewClickListener() != null) {
            setViewClickListener(baseListItem.getViewClickListener());
        }

    }

    protected void setDataItemWithPayloads(BaseViewHolder baseViewHolder, int position, List<Object> payloads, BaseListItem payload) {
        // Ignores the payloads and does a full bind; a subclass can override this to use them.
        setDataItem(payload);
        return;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
        this.viewClickListener.setViewIds(this.viewClickListener.getViewIds());
        this.initListeners(this.viewClickListener.getViewIds());
    }

    /**
     * Uses the given ids instead of the listener's own ids and stores them on that listener
     * object, so any other holder using the same listener sees the new ids.
     */
    public void setViewClickListener(ViewClickListener viewClickListener, int[] viewIds) {
        this.viewClickListener = viewClickListener;
        this.viewClickListener.setViewIds(viewIds);
        this.initListeners(this.viewClickListener.getViewIds());
    }


    protected void sendActionEventAnalytics(Context context, String action) {
        // Sends only when the context is a BaseActivity; the call itself is static and does not
        // use the context.
        if (context instanceof BaseActivity) {
            BaseActivity.sendActionEventAnalytics(action);
        }
    }

    public BaseListItem getBaseItem() {
        return currentBaseListItem;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    protected void resetView() {

    }

    public void initListeners(int[] viewIds) {

        // Clears the root and its direct children once, first, so only the views set here
        // respond; deeper descendants keep their flags.
        clearAllClickListeners();
        // An empty id list makes the whole row the click target. Otherwise, ids not found in this
        // row are skipped.
        if (viewIds.length == 0) {
            setClickListeners(this.currentView);
        } else {
            for (int viewId : viewIds) {
                if (this.currentView.findViewById(viewId) != null) {
                    setClickListeners(this.currentView.findViewById(viewId));
                }
            }
        }

    }

    private void wasClicked(BaseViewHolder viewHolder, View v) {
        resolveClickListeners(viewHolder, ClickListenerType.SHORT_CLICK, v);
    }

    private void wasLongClick(BaseViewHolder viewHolder, View v) {
        resolveClickListeners(viewHolder, ClickListenerType.LONG_PRESS, v);
    }

    /**
     * This null check is what makes the listeners left on views inert after onRecycled.
     */
    private void resolveClickListeners(BaseViewHolder viewHolder, ClickListenerType type, View v) {
        if (viewClickListener != null) {
            viewClickListener.wasClicked(viewHolder, type, v);
        }
    }

    private void setClickListeners(View view) {
        view.setClickable(true);
        view.setFocusable(true);
        // Long presses are enabled on each target view as well as taps.
        view.setLongClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseViewHolder.this.wasClicked(BaseViewHolder.this, v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                wasLongClick(BaseViewHolder.this, v);
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            }
        });
    }

    private void clearAllClickListeners() {
        // Resets only the root and its direct children; the listener objects stay attached but do
        // nothing while viewClickListener is null.
        currentView.setClickable(false);
        currentView.setFocusable(false);

        if (currentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) currentView;
            View child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                child.setLongClickable(false);
                child.setClickable(false);
                child.setFocusable(false);
            }
        }
    }

    public ViewClickListener getViewClickListener() {
        return viewClickListener;
    }


    public static abstract class ViewClickListener {

        /**
         * Starts empty, which initListeners treats as the whole row.
         */
        private int[] viewIds = new int[0];

        public ViewClickListener() {

        }

        public void wasClicked(BaseViewHolder viewHolder, ClickListenerType clickListenerType, View view) {

        }

        public int[] getViewIds() {
            return viewIds;
        }

        public void setViewIds(int[] viewIds) {
            this.viewIds = viewIds;
        }
    }

    public enum ClickListenerType {
        SHORT_CLICK,
        LONG_PRESS
    }


    public static abstract class OnLinkClickListener {
        public void onClick(View v, String url) {

        }
    }

    public class CustomURLSpan extends URLSpan {


        Parcelable.Creator CREATOR;

        public CustomURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {

            // Checked at click time, so it uses the item that is bound now; without a link
            // listener, URLSpan's default handling runs.
            if (getBaseItem().getOnLinkClickListener() != null) {
                getBaseItem().getOnLinkClickListener().onClick(view, getURL());
            } else {
                super.onClick(view);
            }


        }


    }


}
