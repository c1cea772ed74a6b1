package seltavan.app.common;

import android.view.View;

/**
 * The row that marks the end of a paginated list; its layout holds everything it shows.
 */
public class ViewHolderPaginationEnded extends BaseViewHolder {

    /**
     * Nothing is bound, so the end row looks the same in every list.
     */
    public ViewHolderPaginationEnded(View view) {
        super(view);
    }
}
