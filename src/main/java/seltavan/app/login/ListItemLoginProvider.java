package seltavan.app.login;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;

/**
 * One federated login provider of a site, shown as a button in FragmentLoginExternal.
 */
public class ListItemLoginProvider extends BaseListItem
{
	private final FederatedLoginProvider federatedLoginProvider;

	public ListItemLoginProvider(FederatedLoginProvider federatedLoginProvider)
	{
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_login_provider, ViewHolderLoginProvider.class));
		this.federatedLoginProvider = federatedLoginProvider;
	}

	public FederatedLoginProvider getFederatedLoginProvider()
	{
		return federatedLoginProvider;
	}
}
