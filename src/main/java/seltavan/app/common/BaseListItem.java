/*
 * Base for list items that carry a view-holder type fixed at construction, an optional position,
 * and optional click and link listeners of BaseViewHolder types that callers set and read back.
 * The hash is built from all four fields.
 */
package seltavan.app.common;

public abstract class BaseListItem
{
	private int viewHolderType;
	private Integer position;
	private BaseViewHolder.ViewClickListener viewClickListener = null;
	private BaseViewHolder.OnLinkClickListener onLinkClickListener = null;

	public BaseListItem(int viewHolderType)
	{
		this.viewHolderType = viewHolderType;
	}

	public void setOnLinkClickListener(BaseViewHolder.OnLinkClickListener listener) {
		this.onLinkClickListener = listener;
	}

	public BaseViewHolder.OnLinkClickListener getOnLinkClickListener() {
		return this.onLinkClickListener;
	}

	public int getViewHolderType()
	{
		return viewHolderType;
	}

	public Integer getPosition()
	{
		return position;
	}

	public void setPosition(Integer position)
	{
		this.position = position;
	}

    public void setClickListenerListItem(BaseViewHolder.ViewClickListener listener)
	{
		viewClickListener = listener;
	}

    /**
     * The listener must be non-null, because it is given the view ids through setViewIds.
     */
    public void setClickListenerListItem(BaseViewHolder.ViewClickListener listener, int[] ids)
	{
		viewClickListener = listener;
		viewClickListener.setViewIds(ids);
	}

	public BaseViewHolder.ViewClickListener getViewClickListener() {
		return viewClickListener;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0. Example: with position 2, type 1 and no listeners, the steps
		// give 2, 63, 1953 and finally 60543.
		int result = position != null ? position.hashCode() : 0;
		result = 31 * result + viewHolderType;
		result = 31 * result + (viewClickListener != null ? viewClickListener.hashCode() : 0);
		result = 31 * result + (onLinkClickListener != null ? onLinkClickListener.hashCode() : 0);
		return result;
	}
}
