package seltavan.app.common;

import android.view.View;

/**
 * The spinner row shown at the end of a list while its next page is being requested; its layout
 * holds everything it shows.
 */
public class ViewHolderPagination extends BaseViewHolder {

    /**
     * Nothing is bound, so the spinner row looks the same in every list.
     */
    public ViewHolderPagination(View view) {
        super(view);
    }
}
