/*
 * Wraps one StreamItemV2 as a list item whose view type is registered with the adapter for the
 * list_item_stream layout and ViewHolderStream.
 */
package seltavan.app.stream;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.StreamItemV2;

//$$ -------------------- ListItemStream --------------------
public class ListItemStream extends BaseListItem
{
	//$$ data
	private final StreamItemV2 streamFeedItem;

	//$$ -------------------- constructor --------------------
	public ListItemStream(final StreamItemV2 streamFeedItem)
	{
		// The value returned by registering this layout and holder class is passed to the base
		// item.
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_stream, ViewHolderStream.class));

		this.streamFeedItem = streamFeedItem;
	}

	//$$ -------------------- getStreamFeedItem() --------------------
	public StreamItemV2 getStreamFeedItem()
	{
		return streamFeedItem;
	}
}
