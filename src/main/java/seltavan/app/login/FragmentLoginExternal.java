/*
 * Lists the site's federated login providers as clickable rows and starts ActivityWebLogin for the
 * one tapped. newInstance stores the SiteLoginDetails in the fragment arguments, onCreate reads
 * them back, and onCreateView wraps each provider in a ListItemLoginProvider that shares one click
 * listener. A click passes the provider's external-browser flag, id and name to login, which
 * records the login method in ConfigurationSingleton and launches ActivityWebLogin in a fresh
 * task. The host activity must implement OnFragmentInteractionListener, or attaching throws.
 */
package seltavan.app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;
import seltavan.app.model.jsonclasses.SiteLoginDetails;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentLoginExternal#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentLoginExternal extends Fragment
{
	/**
	 * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
	 * attached to its host.
	 */
	private OnFragmentInteractionListener mListener;
	private SiteLoginDetails siteLoginDetails;
	/**
	 * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
	 */
	private static final String KEY_SITE_LOGIN_DETAILS = "key_site_login_details";

	public static Fragment newInstance(SiteLoginDetails siteLoginDetails)
	{
		FragmentLoginExternal fragment = new FragmentLoginExternal();
		// Held in the arguments, which the system keeps when it recreates the fragment.
		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_SITE_LOGIN_DETAILS, siteLoginDetails);
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Public no-argument constructor the system uses when recreating the fragment; all data
	 * arrives through the arguments instead.
	 */
	public FragmentLoginExternal() { }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance; the empty constructor alone leaves no
		// arguments to read here.
		siteLoginDetails = (SiteLoginDetails) getArguments().getSerializable(KEY_SITE_LOGIN_DETAILS);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_login_external, container, false);

		BaseRecycleView loginOptionsRecycleView = view.findViewById(R.id.external_login_recycle_view);


		loginOptionsRecycleView.init(getActivity(), new BaseRecycleViewAdapter());
		BaseRecycleViewAdapter adapter = loginOptionsRecycleView.getAdapter();
		adapter.setListInformationItem("", false);
		ArrayList<FederatedLoginProvider> federatedLoginProviders = new ArrayList<>();
		// With null details or an empty provider list, the loop below adds nothing and the adapter
		// receives an empty array, so no rows appear.
		if (siteLoginDetails != null && siteLoginDetails.getFederatedLoginProviders().size() > 0)
		{
			federatedLoginProviders = siteLoginDetails.getFederatedLoginProviders();
		}

		// Add login items, these will be clickable
		ArrayList<BaseListItem> items = new ArrayList<>();
		for (FederatedLoginProvider provider : federatedLoginProviders)
		{
			ListItemLoginProvider item = new ListItemLoginProvider(provider);
			item.setClickListenerListItem(loginProviderClickListener);
			items.add(item);
		}
		// Every item is a ListItemLoginProvider, which the click listener relies on when it casts
		// the clicked item.
		adapter.setItems(items.toArray(new BaseListItem[items.size()]));

		return view;
	}

	/**
	 * One listener serves all rows; it recovers the clicked row's item from the view holder, so
	 * rows need no state of their own.
	 */
	private BaseViewHolder.ViewClickListener loginProviderClickListener = new BaseViewHolder.ViewClickListener()
	{
		@Override
		public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickType, View viewClicked)
		{
			super.wasClicked(viewHolder, clickType, viewClicked);
			ListItemLoginProvider loginProvider = (ListItemLoginProvider) viewHolder.getBaseItem();
			FederatedLoginProvider federatedLoginProvider = loginProvider.getFederatedLoginProvider();
			login(federatedLoginProvider.getOpenInExternalBrowser(), federatedLoginProvider.getId(), federatedLoginProvider.getName());
		}
	};

	/**
	 * Forwards the URI to the host only while attached; after onDetach the call does nothing.
	 */
	public void onButtonPressed(Uri uri)
	{
		if (mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that does not implement the interface gets a RuntimeException as soon as the
		// fragment attaches, not at the first callback.
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}

	// Starts the web login for the selected provider
	private void login(boolean openInExternalBrowser, int federatedProviderId, String providerName)
	{
		Intent intent = new Intent(getContext(), ActivityWebLogin.class);
		// Example: provider "X" on base site URL B records "Ext: X : B".
		ConfigurationSingleton.getInstance().setLoginMethod("Ext: " + providerName + " : " + ConfigurationSingleton.getInstance().getBaseSiteUrl());
		// ActivityWebLogin.onCreate reads both extras back, and the id becomes part of the login
		// URL.
		intent.putExtra(ActivityWebLogin.KEY_OPEN_IN_EXTERNAL_BROWSER, openInExternalBrowser);
		intent.putExtra(ActivityWebLogin.KEY_FEDERATED_PROVIDER_SELECTED, federatedProviderId);
		// Clearing the task makes ActivityWebLogin the only activity in it, so its back handling
		// starts ActivityLogin itself instead of returning here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
}
