/*
 * Shows web content in a stack of WebViews held in one RelativeLayout. The URL comes from the
 * launching intent's extras and is first sent to a backend service to be turned into an SSO link;
 * if that call fails, the raw URL is loaded instead. Pop-up windows requested by a page are pushed
 * as new WebViews on top of the stack. Back presses use the top view's history first, then remove
 * that view, and leave the activity once the stack is empty. Downloads go to the system
 * DownloadManager after a storage permission check, and file inputs go through a system chooser
 * whose result onActivityResult hands to the stored upload callback. A CompositeDisposable gathers
 * the backend subscriptions and is disposed in onDestroy, before every WebView in the stack is
 * destroyed.
 */
package seltavan.app.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.seltavan.R;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ActivityWebView extends BaseActivity {

    /**
     * Extra key for the URL to load; loadUrl finishes the activity when this key is missing or its
     * value is empty.
     */
    protected static final String KEY_URL = "key_url_web_view";
    private static final String KEY_BROWSER_FALLBACK_URL = "browser_fallback_url";
    /**
     * Its value is an int count that goes up by one each time a download with no length, type or
     * disposition reopens this activity. Its mere presence makes a finished download enqueue go
     * back.
     */
    private static final String KEY_NUMBER_REDIRECTS_ON_DOWNLOAD = "key_is_download";
    protected static final String SHOULD_HIDE_SPINNER = "should_hide_web_view";
    protected static final String PAGE_TITLE = "page_title_web_view";
    /**
     * Static, so every instance and every WebView's progress callback share the value read from
     * the latest intent. loadUrl overwrites it on each launch and new intent, and it becomes false
     * when the extra is absent.
     */
    private static boolean shouldHideSpinner = false;
    /**
     * Pending callback for the single-URI chooser path. Each launch of openFileInput stores this
     * one or mFileUploadCallbackSecond, and each stored callback is answered once and then
     * cleared.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    protected String mUploadableFileTypes = "*/*";
    protected final static int REQUEST_CODE_FILE_PICKER = 51426;
    /**
     * Compared in onActivityResult to pick out chooser results; it is a field, so a subclass can
     * change it.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;
    /**
     * Every child of this container is cast to WebView elsewhere, and the last child is the top of
     * the stack that back handling acts on.
     */
    @BindView(R.id.web_view_container)
    RelativeLayout webViewStack;
    @BindView(R.id.web_view_progress)
    ProgressBar loadingProgressBar;
    @BindView(R.id.open_in_web_button)
    ImageView openInWebBtn;
    @BindView(R.id.web_view_title)
    TextView webViewTitle;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Only delegates to the superclass, so no WebView state is saved; a recreated activity loads
     * again from the intent in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Remote debugging of web content is on only when the app is built debuggable. The setting
        // is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // init adds views to webViewStack, so it must run after setContentView.
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent pushes one more WebView on top instead of reusing the current one, so
        // back presses later return through the earlier views.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending SSO results from calling loadUrl on views that are about
        // to be destroyed.
        compositeDisposable.dispose();
        for (int i = 0; i < webViewStack.getChildCount(); i++) {
            ((WebView) webViewStack.getChildAt(i)).destroy();
        }
    }

    /**
     * Pushes a full-size WebView onto the stack before loading, so the view is in place while the
     * asynchronous SSO lookup runs.
     */
    private void init() {
        WebView webView = createWebView();
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webViewStack.addView(webView);
        loadUrl(webView);
    }

    /**
     * Gets the url from the intent and loads it into the webview
     */
    private void loadUrl(WebView webView) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.appError("ActivityWebView Couldn't load web content as bundle was null, returning.");
            finish();
            return;
        }

        // Each failed check logs and finishes instead of leaving an empty screen.
        if (!bundle.containsKey(KEY_URL) || TextUtils.isNullOrEmpty(bundle.getString(KEY_URL))) {
            Log.appError("ActivityWebView You must provide a url in the bundle, cannot load web content. Returning.");
            finish();
            return;
        }

        String url = bundle.getString(KEY_URL);
        String pageTitle = bundle.getString(PAGE_TITLE);
        // getBoolean yields false when the extra is missing, so the spinner shows by default.
        shouldHideSpinner = bundle.getBoolean(SHOULD_HIDE_SPINNER);

        if (pageTitle != null)
            this.setTitle(pageTitle);

        if (!URLUtil.isValidUrl(url)) {
            Log.appError("ActivityWebView Url was invalid of : " + url + " : Cannot load content. Returning.");
            finish();
            return;
        }

        // The button stays hidden until a URL is actually being loaded; setupOpenInWeb shows it
        // again with that URL.
        openInWebBtn.setVisibility(View.GONE);
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the returned SSO URL is loaded. On any error the original, unencoded url is
        // loaded instead, so the page opens either way, just without SSO.
        compositeDisposable.add(RetrofitSingleton.getAuth()
                .create(CommonService.class)
                .getSSOUrlFromUrl(encodedUrl)
                .subscribe(ssoResponse -> {
                    webView.loadUrl(ssoResponse.getUrl(), getHeaders());
                    setupOpenInWeb(ssoResponse.getUrl());
                }, e -> {
                    Log.appWarning("ActivityWebView Failed to convert url: " + url + " to SSO link. Reason:" + e.getMessage());
                    webView.loadUrl(url, getHeaders());
                    setupOpenInWeb(url);
                }));
    }

    /**
     * Returns a new map with one custom header. It is passed only to the two initial loads in
     * loadUrl, not to later loads such as the fallback URL.
     */
    private HashMap<String, String> getHeaders() {
        return new HashMap<String, String>() {{
            put("seltavan-android-webview", "seltavan-android-webview");
        }};
    }

    /**
     * Replaces any earlier listener, so the button always opens the URL given most recently.
     */
    private void setupOpenInWeb(String url) {
        openInWebBtn.setVisibility(View.VISIBLE);
        openInWebBtn.setOnClickListener(v -> openInWeb(url));
    }

    /**
     * Creates and configures a new webview.
     *
     * @return the webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(getActivity());
        WebSettings webSettings = webView.getSettings();
        // With multiple windows supported, a page's request for a new window goes to
        // onCreateWindow below instead of loading in place.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                // A response with unknown length and empty type and disposition is treated as a
                // redirect and opened in a new instance of this activity. Example: a current count
                // of 0, or no count at all, gives the new intent a count of 1.
                if (contentLength < 0 && mimetype.isEmpty() && contentDisposition.isEmpty()) {
                    Intent intent = new Intent(getActivity(), ActivityWebView.class);
                    intent.putExtra(KEY_URL, url);
                    intent.putExtra(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD, getIntent().getIntExtra(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD, 0) + 1);
                    getActivity().startActivity(intent);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionsController.Permission[] permissions = new PermissionsController.Permission[1];
                    permissions[0] = PermissionsController.Permission.WRITE_EXTERNAL_STORAGE;
                    PermissionsController.getInstance().checkAndRequestPermissions(getActivity(), permissions, new PermissionsController.SuccessOrFailureInterface() {
                        @Override
                        public void onGranted() {
                            onPermissionGranted(url, userAgent, contentDisposition, mimetype, contentLength);
                        }

                        @Override
                        public void onDeclined() {

                        }
                    });
                } else {
                    // Below API 23 the permission is granted at install, so the download starts at
                    // once.
                    onPermissionGranted(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }

            // Despite its name, this is also the direct path on older API levels.
            public void onPermissionGranted(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    Log.appDev("New Request initiated. URL: " + url);
                    // Copies the WebView's cookies for this URL, so the DownloadManager request
                    // carries the same session cookies as the page.
                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                    // Example: "filename=a.pdf" becomes "attachment; filename=a.pdf" before it is
                    // passed to guessFileName below.
                    if (!contentDisposition.trim().startsWith("attachment;"))
                        contentDisposition = "attachment; " + contentDisposition;
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.file_downloading), Toast.LENGTH_LONG).show();
                    // Goes back after enqueuing when this instance was opened for a download
                    // redirect, or when this WebView has no page loaded, such as a pop-up opened
                    // straight onto a file. In that case the empty view is popped.
                    if (getIntent().getExtras().containsKey(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD) || webView.getUrl() == null)
                        onBackPressed();
                } catch (IllegalArgumentException ex) {
                    Crashlytics.log(("URL: " + url)
                            .concat("User agent (to be used for the download): " + userAgent)
                            .concat("Content-Disposition: " + contentDisposition)
                            .concat("MIME type: " + mimetype)
                            .concat("Content length: " + contentLength));
                    Crashlytics.logException(ex);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_download_file), Toast.LENGTH_LONG).show();
                    Log.appDev("New Request could not be initiated. URL: " + url);
                    ex.printStackTrace();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // State of the full-screen view, such as a video, shown over the decor view, together
            // with the UI visibility and orientation to restore when it is hidden.
            private View customView;
            private CustomViewCallback customViewCallback;
            private int originalOrientation;
            private int originalSystemUiVisibility;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Resetting to 0 makes the next load start from an empty bar.
                if (newProgress == 100 || shouldHideSpinner) {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    loadingProgressBar.setProgress(0);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    loadingProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new view gets the same settings, listeners and clients through
                // createWebView. setWebView must come before sendToTarget so the page receives the
                // new view, and returning true tells WebView that the window was created.
                WebView newWebView = createWebView();
                newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                webViewStack.addView(newWebView);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Handles a page that closes its own window: the view is popped wherever it sits
                // in the stack and then destroyed.
                webViewStack.removeView(window);
                window.destroy();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooser(uploadFile, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile, acceptType, null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileInput(uploadFile, null, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises that filePathCallback will be answered; onActivityResult
                // or the next openFileInput does that.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    boolean allowMultiple = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                    openFileInput(null, filePathCallback, allowMultiple);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 bitmap filled with the app color replaces WebView's default poster for
                // videos that have none.
                Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                new Canvas(result).drawColor(ContextCompat.getColor(getApplicationContext(), R.color.seltavanBlack));
                return result;
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
                this.customView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
                setRequestedOrientation(this.originalOrientation);
                this.customViewCallback.onCustomViewHidden();
                this.customViewCallback = null;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one is displayed hides the current view and does not
                // show the new one.
                if (this.customView != null) {
                    onHideCustomView();
                    return;
                }
                this.customView = view;
                this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                this.originalOrientation = getRequestedOrientation();
                this.customViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            }
        });

        // Strictly greater than LOLLIPOP, so third-party cookies are accepted only from API 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Get the url requested by page
                String url = request.getUrl().toString();
                // If url is google doc, handle it
                if (url.contains("/Google/FileProxy/FileProxy.aspx")) {
                    // onBackPressed then moves the top view back in its history, or pops it.
                    handleGoogleDoc(url);
                    onBackPressed();
                    return true;
                }

                // if msTeam link isn't opened with ms teams app, handle it
                if (url.startsWith("msteams")) {
                    handleMsTeamsLink(url);
                    return true;
                }

                // if zoom link isn't opened with zoom app, handle it
                if (url.startsWith("zoomus:")) {
                    handleZoomLinkLink(url);
                    return true;
                }

                if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    if (intent != null) {
                        // try to find fallback url
                        String fallbackUrl = intent.getStringExtra(KEY_BROWSER_FALLBACK_URL);
                        if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Sets the body margin to 5% on each page start. The trailing "void 0" makes the
                // javascript: URL evaluate to undefined, so it does not replace the page.
                view.loadUrl("javascript: document.body.style.margin=\"5%\";\n" +
                        "void 0;");
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Get the url requested by page
                String url = request.getUrl().toString();

                // Is url an iframe?
                if (url.contains("https://accounts.google.com/o/oauth2/iframe#origin")) {
                    // If it is google doc,handle it
                    if (url.contains("platform.learning.example")) {
                        handleGoogleDoc(url);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        return webView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses JavaScript timers while the activity is in the background; onResume resumes them.
        for (int i = 0; i < webViewStack.getChildCount(); i++) {
            ((WebView) webViewStack.getChildAt(i)).pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < webViewStack.getChildCount(); i++) {
            ((WebView) webViewStack.getChildAt(i)).resumeTimers();
        }
    }

    /**
     * Answers any callback still pending with null before storing the new pair, so WebView is
     * never left waiting on a chooser it asked for earlier. Exactly one of the two arguments is
     * non-null in the calls above.
     */
    protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst, ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple) {

        // Reset any older callbacks
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowMultiple) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        i.setType(mUploadableFileTypes);

        startActivityForResult(Intent.createChooser(i, "Choose a file"), mRequestCodeFilePicker);
    }

    public static boolean isFileUploadAvailable() {
        return isFileUploadAvailable(false);
    }

    public static boolean isFileUploadAvailable(boolean needsCorrectMimeType) {
        // false only on API 19, and there true only for releases "4.4.3" or "4.4.4" when the
        // correct MIME type is not needed. Examples: "4.4.2" gives false, and "4.4.4" with
        // needsCorrectMimeType true gives false. Every other API level gives true, and a null
        // release counts as "".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String version = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
            return !needsCorrectMimeType && (version.startsWith("4.4.3") || version.startsWith("4.4.4"));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results with any other request code are ignored here.
        if (requestCode == mRequestCodeFilePicker) {

            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = null;
                        try {

                            // A single data string wins over clip data. Example: three files
                            // picked with no data string yield an array of three URIs from the
                            // clip items.
                            if (intent.getDataString() != null) {
                                dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                            } else {
                                if (intent.getClipData() != null) {
                                    final int numSelectedFiles = intent.getClipData().getItemCount();

                                    dataUris = new Uri[numSelectedFiles];

                                    for (int i = 0; i < numSelectedFiles; i++) {
                                        dataUris[i] = intent.getClipData().getItemAt(i).getUri();
                                    }
                                } else {
                                    dataUris = null;
                                }
                            }
                        } catch (Exception e) {
                        }

                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }

            } else {
                // Cancel or failure answers null, which lets the page open the chooser again.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }
    }

    public static void openThis(Context context, String url, Integer courseId) {
        // The bundle comes from BaseActivity's initializer with the course id, and then the URL is
        // added.
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }

    public static void openThis(Context context, String url, String pageName, Integer courseId) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        bundle.putString(PAGE_TITLE, pageName);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }

    public static void openThisWithoutLoadingSpinner(Context context, String url, String pageName, Integer courseId) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        bundle.putString(PAGE_TITLE, pageName);
        bundle.putBoolean(SHOULD_HIDE_SPINNER, true);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }


    public static void openThisWithoutRecordingCourseVisit(Context context, String url, Integer courseId) {
        // Builds a plain bundle holding only the course id under "key_course_id", instead of using
        // initializeBundleForActivity like the other launchers.
        Bundle bundle = new Bundle();
        bundle.putInt("key_course_id", courseId);
        bundle.putString(KEY_URL, url);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }

    @Override
    public void onBackPressed() {

        // Example: with the main view and a pop-up that has no history, the first back removes the
        // pop-up, and later backs move the main view back or leave once it too is popped.
        if (webViewStack.getChildCount() < 1)
            leaveActivity();
        else {
            WebView peekaboo = (WebView) webViewStack.getChildAt(webViewStack.getChildCount() - 1);
            if (peekaboo.canGoBack()) {
                peekaboo.goBack();
            } else {
                webViewStack.removeView(peekaboo);
                peekaboo.destroy();
                if (webViewStack.getChildCount() == 0)
                    leaveActivity();
            }
        }
    }

    @OnClick(R.id.back_button_container)
    public void onClickBack(View view) {
        // The header back button leaves at once, skipping the WebView history and the stack.
        leaveActivity();
    }

    public void leaveActivity() {
        android.util.Log.d("statistics", "ActivityWebView onBackPressed leaveActivity()");
        wasBackPressed = true;
        // Calls Activity's own back handling, not the override above, so the stack is not
        // consulted; the slide-out transition is set right after.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void handleMsTeamsLink(String url) {
        try {
            openInWeb(url);
        } catch (Exception e) {
            String httpsURL = url.replaceFirst("msteams", "https");
            Log.appDev(e.getStackTrace().toString());
            openInWeb(httpsURL);
        }
    }

    private void handleZoomLinkLink(String url) {
        try {
            openInWeb(url);
        } catch (Exception e) {
            String httpsURL = url.replaceFirst("zoomus", "https");
            Log.appDev(e.getStackTrace().toString());
            openInWeb(httpsURL);
        }
    }

    private void openInWeb(String url) {
        Uri uri = Uri.parse(url);
        // Throws ActivityNotFoundException when no app handles the URI; the two link handlers
        // above rely on this to fall back.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void handleGoogleDoc(String url) {
        // Call backend and convert Google doc url to SSO link
        compositeDisposable.add(RetrofitSingleton.getAuth()
                .create(CommonService.class)
                .getSSOUrlFromUrl(url)
                .subscribe(ssoResponse -> setupOpenInWeb(ssoResponse.getUrl()), e -> {
                    Log.appWarning("ActivityWebView Failed to convert url: " + url + " to SSO link. Reason:" + e.getMessage());
                    AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
                    a_builder.setMessage(getString(R.string.web_view_alert_dialog_message));
                    a_builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                    a_builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                                openInWebBtn.callOnClick();
                            });
                    a_builder.show();
                }));
    }

}
