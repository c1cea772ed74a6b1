package seltavan.app.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;

/**
 * Shows a login provider's icon and button text; the button text falls back to the provider name.
 */
public class ViewHolderLoginProvider extends BaseViewHolder
{
	private final ImageView icon;
	private final TextView text;

	public ViewHolderLoginProvider(View view)
	{
		super(view);
		icon = view.findViewById(R.id.login_provider_icon);
		text = view.findViewById(R.id.login_provider_text);
	}

	@Override
	protected void setDataItem(BaseListItem baseListItem)
	{
		super.setDataItem(baseListItem);
		FederatedLoginProvider provider = ((ListItemLoginProvider) baseListItem).getFederatedLoginProvider();

		text.setText(provider.getButtonText() != null && !provider.getButtonText().isEmpty() ? provider.getButtonText() : provider.getName());

		if (provider.getIconUrl() != null && !provider.getIconUrl().isEmpty())
		{
			icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(provider.getIconUrl(), icon);
		}
		else
		{
			// A reused holder must not keep the icon of the provider it showed before.
			ImageLoader.getInstance().cancelDisplayTask(icon);
			icon.setVisibility(View.GONE);
		}
	}
}
