package seltavan.app.common;

import com.seltavan.R;

public class ListItemTemporaryPaginationSpinner extends TemporaryListItem {

    public ListItemTemporaryPaginationSpinner() {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_pagination_spinner, ViewHolderPagination.class));
    }
}
