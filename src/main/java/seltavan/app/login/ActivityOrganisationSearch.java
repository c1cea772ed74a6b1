/*
 * Searches organisations as the user types and opens the login page for the one picked. Text
 * changes go through a main-thread Handler that delays them into search. search keeps one
 * Disposable for the request in flight and fills the OrganisationAdapter. Selecting a row fetches
 * the organisation's site, and only a site that should be displayed is stored in
 * ConfigurationSingleton, ActivityLogin.site and ModelCache before ActivityLogin starts. onDestroy
 * drops both the pending search and the running search request.
 */
package seltavan.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import io.reactivex.disposables.Disposable;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Organisation;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

/**
 * Lets a user who is not logged in find their organisation. Picking one makes its site the server
 * the app talks to, keeps it as the selected site and opens its login page.
 */
public class ActivityOrganisationSearch extends BaseActivity
{
	private EditText searchText;
	private ListView resultList;
	private TextView informationText;
	private View progressBar;
	private OrganisationAdapter adapter;

	/**
	 * Bound to the main looper, so the delayed search runs on the UI thread and may touch the
	 * views.
	 */
	private final Handler searchHandler = new Handler(Looper.getMainLooper());
	private Disposable searchRequest;

	// Typing restarts the wait, so a search goes out only once the text has been still for
	// REQUEST_TIME_LIMIT milliseconds.
	private final Runnable searchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			search(searchText.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organisation_search);

		searchText = findViewById(R.id.organisation_search_text);
		resultList = findViewById(R.id.organisation_search_list);
		informationText = findViewById(R.id.organisation_search_information);
		progressBar = findViewById(R.id.organisation_search_progress);

		adapter = new OrganisationAdapter();
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener((parent, view, position, id) -> selectOrganisation(adapter.getItem(position)));

		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s)
			{
				// Removing the pending run before posting again means that letters typed within
				// REQUEST_TIME_LIMIT of each other yield one search, sent that long after the last
				// letter.
				searchHandler.removeCallbacks(searchRunnable);
				searchHandler.postDelayed(searchRunnable, Constants.REQUEST_TIME_LIMIT);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setAnalyticsScreenNameAndSend(Constants.SCREEN_INSTITUTION_SELECTOR);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels both the pending run and the request, so neither reaches the views of a
		// destroyed activity.
		searchHandler.removeCallbacks(searchRunnable);
		if (searchRequest != null)
		{
			searchRequest.dispose();
		}
		super.onDestroy();
	}

	private void search(final String text)
	{
		// A newer search replaces an older one still running, so its answer cannot overwrite the
		// newer list.
		if (searchRequest != null)
		{
			searchRequest.dispose();
		}

		// Text that is empty after the caller's trim clears the list and the messages without a
		// request; the older request was already disposed above, so it cannot refill the list.
		if (text.isEmpty())
		{
			progressBar.setVisibility(View.GONE);
			informationText.setVisibility(View.GONE);
			adapter.setOrganisations(new ArrayList<>());
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		searchRequest = RetrofitSingleton.getNonAuth()
				.create(LoginService.class)
				.getOrganisations(text, Constants.SITES_FILTER)
				.subscribe(organisations ->
				{
					progressBar.setVisibility(View.GONE);
					// A null organisation list is treated as empty, so it shows the no-results
					// message instead of failing.
					ArrayList<Organisation> found = organisations.getOrganisations() != null ? organisations.getOrganisations() : new ArrayList<>();
					adapter.setOrganisations(found);
					if (found.isEmpty())
					{
						informationText.setText(R.string.organisation_search_no_results);
						informationText.setVisibility(View.VISIBLE);
					}
					else
					{
						informationText.setVisibility(View.GONE);
					}
				}, error ->
				{
					Log.appError("Failed to search organisations: " + error.getMessage());
					progressBar.setVisibility(View.GONE);
					// The list is emptied on failure, so old matches do not stay next to the
					// failure message.
					adapter.setOrganisations(new ArrayList<>());
					informationText.setText(R.string.organisation_search_failed);
					informationText.setVisibility(View.VISIBLE);
				});
	}

	private void selectOrganisation(Organisation organisation)
	{
		progressBar.setVisibility(View.VISIBLE);
		RetrofitSingleton.getNonAuth()
				.create(LoginService.class)
				.getSite(organisation.getCustomerId())
				.subscribe(site ->
				{
					progressBar.setVisibility(View.GONE);
					// A site that should not be displayed only hides the progress bar: nothing
					// opens and no message is shown.
					if (site.shouldBeDisplayed())
					{
						openLoginPage(site);
					}
				}, error ->
				{
					Log.appError("Failed to get the site of organisation " + organisation + ": " + error.getMessage());
					progressBar.setVisibility(View.GONE);
					informationText.setText(R.string.organisation_search_failed);
					informationText.setVisibility(View.VISIBLE);
				});
	}

	private void openLoginPage(Site site)
	{
		sendActionEventAnalytics(Constants.EVENT_SITE_SELECTED, site.getTitle());

		// From here on every request goes to the picked site.
		ConfigurationSingleton.getInstance().setBaseSiteUrl(site.getBaseUrl());
		// ActivityLogin reads the intent extra first, then this static field, then the cache, so
		// all three are given the same site.
		ActivityLogin.site = site;
		ModelCache.getInstance().saveSelectedSite("key_site_selected", site, Site.class);

		Intent intent = new Intent(getActivity(), ActivityLogin.class);
		intent.putExtra("key_site_selected", site);
		startActivity(intent);
	}

	/**
	 * Shows each organisation by its school name, with the site it belongs to beneath it.
	 */
	private class OrganisationAdapter extends ArrayAdapter<Organisation>
	{
		private OrganisationAdapter()
		{
			// simple_list_item_2 holds two text views. text1 is handed to the base adapter, which
			// fills it with toString before getView overwrites both lines.
			super(ActivityOrganisationSearch.this, android.R.layout.simple_list_item_2, android.R.id.text1);
		}

		private void setOrganisations(ArrayList<Organisation> organisations)
		{
			// With auto-notify off, clear and addAll do not each refresh the list; the single
			// notifyDataSetChanged does.
			setNotifyOnChange(false);
			clear();
			addAll(organisations);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			// The title falls back to the site name when there is no school name, so such a row
			// shows the site name on both lines.
			Organisation organisation = getItem(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(organisation.getSchoolName() != null ? organisation.getSchoolName() : organisation.getSiteName());
			((TextView) view.findViewById(android.R.id.text2)).setText(organisation.getSiteName());
			return view;
		}
	}
}
