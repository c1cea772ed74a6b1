package seltavan.app.common;

import com.seltavan.R;

public class ListItemPaginatonEnded extends TemporaryListItem {
    public ListItemPaginatonEnded() {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_pagination_ended, ViewHolderPaginationEnded.class));
    }
}
