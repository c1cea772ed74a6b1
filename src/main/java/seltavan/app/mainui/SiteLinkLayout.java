/*
 * Shows a site link's title in an inflated row and, on click, opens the link in an external
 * viewer. Only the SiteLink constructor attaches this click behaviour; the other constructors bind
 * the title view but leave the row inert. On click, a relative URL is first made absolute against
 * the configured base site, and the result is then compared with that base to choose between an
 * SSO request and a direct open.
 */
package seltavan.app.mainui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.SiteLink;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;

import java.net.URLEncoder;

/**
 * This class represents a view which shows a single site link.
 * If it is not a link to the base site it will open in the users
 * web browser, otherwise an SSO url is requested for it before opening
 */

public class SiteLinkLayout extends LinearLayout {

    @BindView(R.id.site_link_title)
    TextView Title;

    /**
     * Null when built from XML or given a null link; in both cases no click listener is set.
     */
    private SiteLink siteLink;


    public SiteLinkLayout(final Context context, final SiteLink siteLink) {
        super(context);
        initView(siteLink);
    }

    public SiteLinkLayout(final Context context) {
        super(context);
        initView(context);
    }

    public SiteLinkLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SiteLinkLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final SiteLink siteLink) {
        inflate(getContext(), R.layout.site_link, this);
        ButterKnife.bind(this);
        this.siteLink = siteLink;
        // A null link still inflates and binds the layout but leaves the title empty and the row
        // neither focusable nor clickable.
        if (siteLink == null)
            return;

        this.setFocusable(true);
        Title.setText(siteLink.getTitle());


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    final Uri input = Uri.parse(siteLink.getUrl()); // Might be relative url
                    String newUrlString = input.toString();

                    // If the url is relative, then add on domain so user will still go to the
                    // seltavan site
                    if (input.isRelative()) {
                        final String domain = ConfigurationSingleton.getInstance().getBaseSiteUrl();

                        // Exactly one slash joins domain and path: with base D, both "/a" and "a"
                        // become D + "/a".
                        newUrlString = (input.toString().startsWith("/")) ? domain : domain + "/";
                        newUrlString += input.toString();
                    }

                    // After the join above, relative links always start with the base, so only
                    // absolute links to other hosts take the direct branch.
                    if (newUrlString.startsWith(ConfigurationSingleton.getInstance().getBaseSiteUrl())) {
                        if (!URLUtil.isValidUrl(newUrlString)) {
                            Log.d("sitelink", "siteLink.getUrl() was invalid of : " + newUrlString + " : Cannot load content. Returning.");
                            return;
                        }

                        String encodedUrl = newUrlString;
                        try {
                            // The whole URL is percent-encoded so it can be passed as a single
                            // value to the SSO request; if encoding fails, the raw string is sent
                            // instead.
                            encodedUrl = URLEncoder.encode(newUrlString, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String finalUrlString = newUrlString;
                        // On success the returned SSO URL is opened; on any error the unencoded
                        // absolute URL is opened, so the user still reaches the page without
                        // single sign-on.
                        RetrofitSingleton.getAuth().create(CommonService.class).getSSOUrlFromUrl(encodedUrl).subscribe(
                                url -> openInBrowser(url.getUrl()),
                                throwable -> openInBrowser(finalUrlString));
                    } else {
                        openInBrowser(siteLink.getUrl());
                    }
                } catch (Exception e) {
                    // Exceptions thrown directly in this handler are printed and dropped, so a bad
                    // link does nothing instead of crashing.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(final Context context) {
        inflate(context, R.layout.site_link, this);
        ButterKnife.bind(this);
    }

    private void openInBrowser(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BaseActivity.setAnalyticsScreenNameAndSend("Open-Site-link");
        getContext().startActivity(intent);
    }
}
