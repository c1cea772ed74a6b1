package seltavan.app.stream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.Comment;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinCommentUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.StreamService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Allows the user to perform operations on a given pinboard item.
 */
public class ActivityDetailViewStream extends BaseActivity {
    public static final String STREAM_ITEM_KEY = "stream_item_key";
    private static final int INITIAL_COMMENTS_TO_SHOW = 7;
    private static final int EXTRA_COMMENTS_TO_LOAD = 5;
    private static final String KEY_COMMENT_UPDATING = "key_comment_updating";
    // STREAM ITEM
    @BindView(R.id.stream_title)
    TextView streamTitle;
    @BindView(R.id.stream_subtitle)
    TextView streamSubtitle;
    @BindView(R.id.stream_main_text)
    TextView streamText;
    @BindView(R.id.stream_image_cardview)
    LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.stream_profile_image)
    ImageViewCircle streamPostedProfilePicture;
    @BindView(R.id.stream_scrollview_container)
    NestedScrollView scrollViewContainer;
    // Element links
    @BindView(R.id.element_links_layout)
    LinearLayout elementLinksLayout;
    // COMMENTS
    @BindView(R.id.stream_comment_container)
    LinearLayout commentContainer;
    @BindView(R.id.stream_comment_list_container)
    LinearLayout commentListViewContainer;
    @BindView(R.id.stream_view_more_comments_container)
    LinearLayout viewMoreCommentsContainer;
    @BindView(R.id.stream_view_more_comments)
    TextView viewMoreCommentsText;
    @BindView(R.id.stream_post_comments_container)
    LinearLayout postCommentsContainer;
    @BindView(R.id.stream_post_comment_send_button)
    ImageView postCommentSendButton;
    @BindView(R.id.stream_post_comment_edittext)
    EditTextBackEvent postCommentEditText;
    @BindView(R.id.stream_profile_comment_image)
    ImageViewCircle streamPostCommentPicture;
    BottomSheetDialog bottomSheetDialog;
    private StreamItemV2 streamItemV2;
    private ListOfComment currentListOfComments;
    private long lastPost = DateTime.now().getMillis();
    private boolean loadingComments = false;
    private Long updatingCommentId;
    private ArrayList<ElementLink> elementLinksPaginationHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamItemV2 = (StreamItemV2) getIntent().getExtras().getSerializable(STREAM_ITEM_KEY);
        setContentView(R.layout.activity_stream_detail_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Theme_Design_Light_BottomSheetDialog);
        elementLinksPaginationHolder = new ArrayList<>();
        // The IME back key abandons an edit in progress. It clears focus, the edit target and the
        // text, so the next send posts a new comment.
        postCommentEditText.setOnEditTextImeBackListener((ctrl, text) -> {
            postCommentEditText.clearFocus();
            updatingCommentId = null;
            postCommentEditText.setText("");
        });
        loadStreamItem(streamItemV2);
        // Keeps the list container's visibility in step with its contents. It becomes visible on
        // any added row and is hidden once the last row is removed, for example after deleting the
        // only comment.
        commentListViewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                commentListViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                int children = ((ViewGroup) parent).getChildCount();
                if (children < 1) {
                    commentListViewContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /***
     * Restore the ID of the comment being edited, if any
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only restored when the key was saved. A saved id of a missing comment is not checked
        // here.
        if (savedInstanceState.containsKey(KEY_COMMENT_UPDATING)) {
            updatingCommentId = savedInstanceState.getLong(KEY_COMMENT_UPDATING);
        }
    }

    /***
     * If we rotate the screen while editing a comment, save the comments ID so we can restore the state on rotation
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is written only while editing, so its absence after a restore means nothing was
        // being edited.
        if (updatingCommentId != null) {
            outState.putLong(KEY_COMMENT_UPDATING, updatingCommentId);
        }
    }

    private ViewComment getViewComment(long commentId) {
        ViewComment viewComment = null;

        for (int i = 0; i < commentListViewContainer.getChildCount(); i++) {
            if (commentListViewContainer.getChildAt(i) instanceof ViewComment) {
                ViewComment currentViewComment = (ViewComment) commentListViewContainer.getChildAt(i);
                // Scans every row without stopping early, so if ids repeat the last matching row
                // wins. When no row matches, the method logs and returns null.
                if (currentViewComment.getComment().getId() == commentId) {
                    viewComment = currentViewComment;
                }
            }
        }

        if (viewComment == null)
            Log.appError("Couldn't find comment id of " + commentId + " when trying to find ViewComment view.");

        return viewComment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Stream-Detail-View");
    }

    /**
     * Loads the stream item
     * @param streamItemV2 the stream item that is to be loaded
     */
    private void loadStreamItem(StreamItemV2 streamItemV2) {
        // Group notifications that carry resources get their links from the notification endpoint
        // and a fixed title instead of the bulletin's.
        if (streamItemV2.isGroupNotificationWithResources()) {
            getNotificationElementLinks(streamItemV2.getNotificationId(), elementLinksPaginationHolder, 0);
            setTitle(getString(R.string.notification_detailed_view));
        }

        final LightBulletin lightBulletin = streamItemV2.getLightBulletin();

        // With no bulletin the post row is shown here. The else branch at the end then hides it
        // again through hideCommentsAndPost.
        if (lightBulletin == null || lightBulletin.isAllowComments()) {
            postCommentsContainer.setVisibility(View.VISIBLE);
        } else {
            postCommentsContainer.setVisibility(View.GONE);
        }

        postCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the toast on every change while the length is at or above max_chars_post,
                // not just once.
                if (postCommentEditText.getText().length() >= getResources().getInteger(R.integer.max_chars_post)) {
                    Toast.makeText(ActivityDetailViewStream.this, getString(R.string.reached_max_character_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables/Disables comment posting button depending on the state of the text field
                if (s.length() > 0) {
                    postCommentSendButton.setClickable(true);
                    postCommentSendButton.setBackground(getResources().getDrawable(R.drawable.circle_green_enabled));
                    postCommentSendButton.setContentDescription(getResources().getString(R.string.access_stream_post_a_comment_button));
                } else {
                    postCommentSendButton.setClickable(false);
                    postCommentSendButton.setBackground(getResources().getDrawable(R.drawable.circle_green_disabled));
                    postCommentSendButton.setContentDescription(getResources().getString(R.string.access_comment_button_disabled_bulletin));
                }
            }
        });

        // Attempt to load current profile picture to display over comment box
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null && !PersonManager.getPersonProfile().getProfileImageUrl().isEmpty()) {
            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(),
                    streamPostCommentPicture, BitmapUtils.getDefaultDisplayOptions());
        }

        lastPost = DateTime.now().getMillis();

        if (streamItemV2.getPublishedBy() != null && streamItemV2.getPublishedBy().getProfileImageUrl() != null && !TextUtils.isNullOrEmpty(streamItemV2.getPublishedBy().getProfileImageUrl())) {
            ImageLoader.getInstance().displayImage(streamItemV2.getPublishedBy().getProfileImageUrl(), streamPostedProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        streamTitle.setText((streamItemV2.getPublishedBy() != null ? streamItemV2.getPublishedBy().getFullName() : ""));
        streamSubtitle.setText(makeStreamSubTitle(getActivity(), streamItemV2));

        // Load profile picture to display over comment box
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), streamPostCommentPicture);
        }

        // A plain stream item with no text hides the body. Otherwise the text is shown in italic
        // grey to set it apart from bulletin text.
        if (lightBulletin == null) {
            if (TextUtils.isNullOrEmpty(streamItemV2.getText())) {
                streamText.setVisibility(View.GONE);
            } else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
                streamText.setTypeface(null, Typeface.ITALIC);
                streamText.setTextColor(getResources().getColor(R.color.seltavanGray600));
            }
        } else {
            if (TextUtils.isNullOrEmpty(lightBulletin.getText())) {
                // If we have an embedded url that's not playable, we want to display this url as a link
                if (lightBulletin.getEmbedUrl() != null) {
                    streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getEmbedUrl()))));
                } else {
                    streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
                }
            } else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
            }
        }

        if (lightBulletin != null) {
            // Only the first attached image is shown.
            if (lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0) {
                lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
                lightBulletinImageView.setVisibility(View.VISIBLE);
                lightBulletinImageView.setFocusable(true);
            }

            // Resource links take the image's place: the image view is hidden whenever the
            // bulletin has resources.
            if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources()) {
                getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), elementLinksPaginationHolder, 0);
                lightBulletinImageView.setVisibility(View.GONE);
            }

            // Load 7 comments immediately
            loadComments(streamItemV2, lightBulletin.getLightBulletinId(), INITIAL_COMMENTS_TO_SHOW);

            postCommentSendButton.setOnClickListener(new View.OnClickListener() {
                private static final long CLICK_TIME_MAX_MS = 1000;
                private long lastTimeClicked = 0;

                @Override
                public void onClick(View v) {
                    // First guard, local to this listener: taps less than 1000 ms after the last
                    // accepted tap are ignored.
                    if (lastTimeClicked + CLICK_TIME_MAX_MS < System.currentTimeMillis()) {
                        lastTimeClicked = System.currentTimeMillis();

                        // Hit a maximum of one post per 500-ms
                        if (lastPost + 500 > DateTime.now().getMillis()) {
                            Log.appDev("Hit max requests per N-ms for sending posts");
                            return;
                        }

                        lastPost = DateTime.now().getMillis();

                        // If we get a comment ID, we know the user is editing a message instead of posting one.
                        if (updatingCommentId != null) {
                            // While updatingCommentId is set, the send button edits that comment
                            // instead of posting a new one. The id is cleared on success, on IME
                            // back, and when that comment is deleted.
                            updateComment(getViewComment(updatingCommentId), postCommentEditText.getText().toString());
                        } else {
                            sendActionEventAnalytics("Post-a-stream-comment");
                            RetrofitSingleton.getAuth().create(StreamService.class).postComment(lightBulletin.getLightBulletinId(), postCommentEditText.getText().toString())
                                    .subscribe(comment -> {
                                        Toast.makeText(ActivityDetailViewStream.this, getString(R.string.post_comment_success), Toast.LENGTH_SHORT).show();
                                        postCommentEditText.setText("");
                                        // Passing true marks the comment as sent from this client
                                        // when it is added to currentListOfComments. A null index
                                        // appends the new row at the bottom, so the scroll below
                                        // brings it into view.
                                        insertOrAddCommentToUI(streamItemV2, comment, null, true);
                                        hideSoftKeyboard();
                                        postCommentEditText.clearFocus();
                                        scrollViewContainer.fullScroll(View.FOCUS_DOWN);
                                    }, e -> {
                                        Toast.makeText(ActivityDetailViewStream.this, getString(R.string.post_comment_failed), Toast.LENGTH_SHORT).show();
                                    });
                        }
                    }
                }
            });

            // The send button starts disabled. The TextWatcher only enables it once the field
            // holds at least one character.
            postCommentSendButton.setClickable(false);
            postCommentSendButton.setContentDescription(getString(R.string.access_comment_button_disabled_bulletin));
        } else {
            hideCommentsAndPost();
        }
    }

    /**
     * Retrieves a recursive extension of element links, attempting to grab them all
     */
    private void getNotificationElementLinks(int notificationId, ArrayList<ElementLink> elementLinks, int page) {
        // Requests pages of 100 and calls itself with page + 1 until an empty page comes back.
        // Only then is the accumulated list rendered. With 230 links this makes requests for pages
        // 0, 1 and 2 with content, then page 3 comes back empty and triggers the render.
        RetrofitSingleton.getAuth()
                .create(CourseService.class)
                .getNotificationElementLinks(notificationId, page, 100)
                .subscribe(listOfElementLink -> {
                    // Recursively walk through pagination until we've loaded all of them
                    if (listOfElementLink.getEntityArray().size() == 0) {
                        gotListOfElementLinks(elementLinks);
                    } else {
                        // Every page is appended into the same list object that was passed in from
                        // onCreate, so results build up across the recursive calls.
                        elementLinks.addAll(listOfElementLink.getEntityArray());
                        getNotificationElementLinks(notificationId, elementLinks, page + 1);
                    }
                }, error -> {
                    // If we failed to load it via network, try to load cache data instead
                    EntityListOfElementLink entityListOfElementLink = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, error);

                    if (entityListOfElementLink != null && entityListOfElementLink.getEntityArray() != null) {
                        gotListOfElementLinks(entityListOfElementLink.getEntityArray());
                    }
                });
    }

    /**
     * Retrieves a recursive extension of element links, attempting to grab them all
     */
    private void getLightBulletinElementLinks(int lightBulletinId, ArrayList<ElementLink> elementLinks, int page) {
        // Same paging scheme as the notification variant: 100 links per page, stopping at the
        // first empty page.
        RetrofitSingleton.getAuth()
                .create(CourseService.class)
                .getLightBulletinElementLinks(lightBulletinId, page, 100)
                .subscribe(listOfElementLink -> {
                    // Recursively walk through pagination until we've loaded all of them
                    if (listOfElementLink.getEntityArray().size() == 0) {
                        gotListOfElementLinks(elementLinks);
                    } else {
                        elementLinks.addAll(listOfElementLink.getEntityArray());
                        getLightBulletinElementLinks(lightBulletinId, elementLinks, page + 1);
                    }
                }, error -> {
                    // If we failed to load it via network, try to load cache data instead
                    EntityListOfElementLink entityListOfElementLink = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, error);

                    if (entityListOfElementLink != null && entityListOfElementLink.getEntityArray() != null) {
                        gotListOfElementLinks(entityListOfElementLink.getEntityArray());
                    }
                });
    }

    /**
     * Add a LandscapeElementLinkView for each resource
     */
    private void gotListOfElementLinks(ArrayList<ElementLink> listOfElementLink) {
        if (listOfElementLink == null) {
            Log.appDev("listOfElementLink was null when trying to load resources for stream item.");
            return;
        }

        // Inject the stream item's location information into each element link
        if (streamItemV2 != null) {
            for (ElementLink elementLink : listOfElementLink) {
                elementLink.setLocationType(streamItemV2.getLocationType());
                elementLink.setLocationId(streamItemV2.getLocationId());
            }
        }

        // Takes the layout params from the first child in the XML before removeAllViews discards
        // it. This needs the layout to hold at least one child at this point. The params are then
        // reused so every generated card matches that template.
        LinearLayout.LayoutParams resourceCardLayoutParams = (LinearLayout.LayoutParams) elementLinksLayout.getChildAt(0).getLayoutParams();
        // Clears the template and any cards from an earlier call, so a second result list replaces
        // the cards instead of appending to them.
        elementLinksLayout.removeAllViews();

        for (ElementLink elementLink : listOfElementLink) {
            LandscapeElementLinkView landscapeElementLinkView = new LandscapeElementLinkView(getActivity());
            landscapeElementLinkView.setLayoutParams(resourceCardLayoutParams);
            landscapeElementLinkView.setCardBackgroundColor(getResources().getColor(R.color.seltavanGray100));
            landscapeElementLinkView.setFocusable(true);
            landscapeElementLinkView.setRadius(getResources().getDimensionPixelSize(R.dimen.landscape_element_link_view_radius));
            // Elevation only exists from LOLLIPOP onward. Older versions keep the card without a
            // shadow.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                landscapeElementLinkView.setElevation(getResources().getDimensionPixelSize(R.dimen.landscape_element_link_view_elevation));
            }
            landscapeElementLinkView.setElementLink(elementLink);
            elementLinksLayout.addView(landscapeElementLinkView);
        }
    }

    public static String makeStreamSubTitle(Context context, StreamItemV2 streamItemV2) {
        String subTitle;

        // Without a location title the subtitle is just the relative time. With one, both values
        // are formatted into timestamp_in_coursename.
        if (!TextUtils.isNullOrEmpty(streamItemV2.getLocationTitle())) {
            subTitle = context.getString(R.string.timestamp_in_coursename,
                    DateTimeUtils.getRelativeTimeString(context, streamItemV2.getPublishedDate().toDateTime()),
                    streamItemV2.getLocationTitle());
        } else {
            subTitle = DateTimeUtils.getRelativeTimeString(context, streamItemV2.getPublishedDate().toDateTime());
        }
        return subTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void requestLayout() {
        getWindow().getDecorView().requestLayout();
    }

    private void hideCommentsAndPost() {
        postCommentsContainer.setVisibility(View.GONE);
        commentContainer.setVisibility(View.GONE);
        requestLayout();
    }

    /***
     * Retrieve the first (x) amount of comments and add them
     * @param streamItemV2 - the stream item (landing page) from where this action was taken
     * @param lightBulletinId - the ID of the light bulletin associated with the stream item
     * @param numComments - the number of comments to retrieve
     */
    private void loadComments(StreamItemV2 streamItemV2, long lightBulletinId, int numComments) {
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaPages(lightBulletinId, 0, numComments)
                .subscribe(listOfComment -> {
                    gotStreamComments(streamItemV2, listOfComment);
                }, error -> {
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);
                    if (listOfComment != null) {
                        gotStreamComments(streamItemV2, listOfComment);
                    }
                });
    }

    /***
     * Add the retrieved comments to the UI, or display empty state UI if we have no comments
     * @param streamItemV2 - the stream item where this action was taken from
     * @param listOfComment - the list of comments we retrieved from the server
     */
    private void gotStreamComments(StreamItemV2 streamItemV2, ListOfComment listOfComment) {
        // Sort them from earliest to latest comment
        listOfComment.sortByDate();
        // Kept for paging and counts. Later inserts and deletes update this same object.
        currentListOfComments = listOfComment;

        // If we don't have any comments, hide "load more comments" and the comment container
        if (listOfComment.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        } else { // Else we add all the currently retrieved comments to our UI
            for (Comment comment : listOfComment.getEntityArray()) {
                insertOrAddCommentToUI(streamItemV2, comment, null, false);
            }
        }
    }

    /***
     * Add the retrieved comments to the UI. This is invoked when a user tries to view more comments.
     * @param streamItemV2 - the stream item where this action was taken from
     * @param listOfComment - the list of comments we retrieved from the server
     */
    private void gotMoreComments(StreamItemV2 streamItemV2, ListOfComment listOfComment) {
        // An empty page means no older comments exist. The row is hidden and its handler removed,
        // so further taps stop.
        if (listOfComment.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
            Log.appDev("No more comments to load.");
            requestLayout();
        }

        // Sorting before the insert loop matters because each row's position comes from its place
        // in this list.
        listOfComment.sortByDate();

        // Iterate over all comments, inserting them at the very top in the order in which this returned list is
        int i = 0;
        for (Comment comment : listOfComment.getEntityArray()) {
            insertOrAddCommentToUI(streamItemV2, comment, i, false);
            i++;
            currentListOfComments.addComment(comment, false);
        }
        currentListOfComments.sortByDate();
        commentListViewContainer.requestLayout();
        loadingComments = false;
    }

    /**
     * Loads another hard-coded number of comments
     */
    public synchronized void loadMoreComments(StreamItemV2 streamItemV2) {
        // If no comments are visible yet, load the first page of comments instead
        if (streamItemV2.getLightBulletin() != null && getListOfVisibleComments().isEmpty()) {
            loadComments(streamItemV2, streamItemV2.getLightBulletin().getLightBulletinId(), EXTRA_COMMENTS_TO_LOAD);
            return;
        }

        // Skips the request while a previous load-more is in flight. gotMoreComments resets the
        // flag when a response or cached result arrives, the error handler when neither does.
        if (loadingComments) {
            return;
        }
        loadingComments = true;

        // Pages backwards from the first entry of the date-sorted list, the earliest comment
        // loaded so far. EXTRA_COMMENTS_TO_LOAD older comments are requested before that id. This
        // line needs currentListOfComments to hold at least one comment. The early return above
        // covers the case where nothing is on screen yet.
        long startingLightBulletinCommentId = currentListOfComments.getEntityArray().get(0).getId();
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaId(streamItemV2.getLightBulletin().getLightBulletinId(), startingLightBulletinCommentId, false, EXTRA_COMMENTS_TO_LOAD)
                .subscribe(listOfComment -> {
                    gotMoreComments(streamItemV2, listOfComment);
                }, error -> {
                    loadingComments = false;
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);

                    // If we failed to load it via network, try to load cache data instead
                    if (listOfComment != null) {
                        gotMoreComments(streamItemV2, listOfComment);
                    }
                });
    }

    /***
     * Grabs the comments that are on the screen at the moment
     */
    public ArrayList<Comment> getListOfVisibleComments() {
        ArrayList<Comment> comments = new ArrayList<>();
        for (int i = 0; i < commentListViewContainer.getChildCount(); i++) {
            if (commentListViewContainer.getChildAt(i) instanceof ViewComment) {
                comments.add(((ViewComment) commentListViewContainer.getChildAt(i)).getComment());
            }
        }
        return comments;
    }

    /**
     * Makes "load more comments" disappear if all comments have been loaded
     *
     * @param streamItemV2 - the stream item where comments we're checking belong
     */
    private void checkComments(StreamItemV2 streamItemV2) {
        if (currentListOfComments == null) {
            return;
        }

        int numberOfCommentsLeft = currentListOfComments.numberOfCommentsCanDisplay();
        // Caps the label at one page. With 12 comments left the label offers 5; with 3 left it
        // offers 3.
        numberOfCommentsLeft = (numberOfCommentsLeft >= EXTRA_COMMENTS_TO_LOAD) ? EXTRA_COMMENTS_TO_LOAD : numberOfCommentsLeft;

        // If we have no more comments to load, we want to hide the button
        if (numberOfCommentsLeft <= 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
        } else {
            // otherwise, we want the load-more-comments to be in its intended state
            int resource = numberOfCommentsLeft == 1 ? R.string.load_one_more_comments : R.string.load_n_more_comments;
            viewMoreCommentsText.setText(getString(resource, String.valueOf(numberOfCommentsLeft)));
            viewMoreCommentsContainer.setOnClickListener(v -> loadMoreComments(streamItemV2));
            viewMoreCommentsContainer.setVisibility(View.VISIBLE);
        }

        // The container is only ever shown here, never hidden, so it stays visible after the count
        // drops back to zero.
        if (currentListOfComments.getTotal() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
        }

        commentContainer.requestLayout();
    }

    /***
     * Show the user a popup with options associated with editing/deleting a comment
     */
    private void showEditOrDeletePopup(ViewComment viewComment, StreamItemV2 streamItemV2) {
        // Leaves the sheet closed when the comment can be neither edited nor deleted. The
        // long-press then does nothing.
        if (!viewComment.getComment().isAllowDeleteComment() && !viewComment.getComment().isAllowEditComment()) {
            return;
        }

        if (viewComment.getComment().isAllowDeleteComment() || viewComment.getComment().isAllowEditComment()) {
            bottomSheetDialog.setContentView(R.layout.stream_detail_comment_bottom_sheet);
            ((TextView) bottomSheetDialog.findViewById(R.id.stream_comment_action_header_text)).setText(DateTimeUtils.getRelativeTimeString(viewComment.getContext(), viewComment.getComment().getCreatedDateTime().toDateTime()));

            // Editing is also hidden when the bulletin no longer allows comments, even if the
            // comment itself allows editing.
            if (!viewComment.getComment().isAllowEditComment() || (streamItemV2.getLightBulletin() != null && !streamItemV2.getLightBulletin().isAllowComments())) {
                bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).setVisibility(View.GONE);
            }

            if (!viewComment.getComment().isAllowDeleteComment()) {
                bottomSheetDialog.findViewById(R.id.stream_comment_action_delete).setVisibility(View.GONE);
            }

            bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).setOnClickListener(v -> {
                bottomSheetDialog.cancel();
                editCommentPopulateEditText(viewComment);
            });
            bottomSheetDialog.findViewById(R.id.stream_comment_action_delete).setOnClickListener(v -> {
                // Clears the action bar title before the dialog opens, because dialogs otherwise
                // disturb it.
                getActivity().setTitle(""); // Fix for Dialogs messing up Actionbar title
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getActivity().getString(R.string.stream_alert_are_you_sure_delete_comment));
                alertDialog.setPositiveButton(getActivity().getString(R.string.delete),
                        (dialog, which) -> deleteComment(viewComment, streamItemV2));
                alertDialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                AlertDialog dialog = alertDialog.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Focus starts on Cancel, so a stray confirm key press does not delete the
                        // comment.
                        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setFocusable(true);
                        button.requestFocus();
                    }
                });
                dialog.show();
                bottomSheetDialog.cancel();
            });

            // The divider inside the edit row separates it from delete. When delete is hidden, the
            // divider would be left trailing, so it is hidden too.
            if (bottomSheetDialog.findViewById(R.id.stream_comment_action_delete).getVisibility() != View.VISIBLE) {
                bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).findViewById(R.id.divider).setVisibility(View.GONE);
            }

            bottomSheetDialog.show();
        }
    }

    /**
     * Populate the editText with the selected comments text - move focus to the EditText
     */
    private void editCommentPopulateEditText(ViewComment viewComment) {
        // Setting this id switches the send button into edit mode for this comment. The cursor is
        // placed at the end of the existing text.
        updatingCommentId = viewComment.getComment().getId();
        postCommentEditText.setText(viewComment.getComment().getCommentText());
        postCommentEditText.requestFocus();
        postCommentEditText.setSelection(postCommentEditText.getText().length());

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open, since requestFocus alone may not show it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /***
     * Update the comment and display a toast if operation success/failed
     * @param viewComment - the comment to be updated
     * @param newText - the new text of the comment
     */
    private void updateComment(ViewComment viewComment, String newText) {
        RetrofitSingleton.getAuth().create(StreamService.class).updateComment(viewComment.getComment().getId(), new LightBulletinCommentUpdateV1(newText))
                .subscribe(response -> {
                    // The text is changed locally only after the server accepts it, then rebound
                    // so the row shows the new text.
                    viewComment.getComment().setCommentText(newText);
                    viewComment.setComment(viewComment.getComment());
                    updatingCommentId = null;
                    postCommentEditText.setText("");
                    hideSoftKeyboard();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.stream_comment_updated), Toast.LENGTH_SHORT).show();
                }, error -> {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.stream_fail_to_edit_comment), Toast.LENGTH_SHORT).show();
                });
    }

    /***
     * Delete the comment and display toast based on operation success/failed
     */
    private void deleteComment(ViewComment viewComment, StreamItemV2 streamItemV2) {
        RetrofitSingleton.getAuth().create(StreamService.class).deleteComment(viewComment.getComment().getId())
                .subscribe(response -> {
                    // Removing the row fires the hierarchy listener, which hides the list
                    // container if this was the last row. checkComments then recounts the
                    // load-more label.
                    commentListViewContainer.removeView(viewComment);
                    currentListOfComments.removeComment(viewComment.getComment());
                    // An edit of the deleted comment ends with it, so the next send posts a new one.
                    if (updatingCommentId != null && updatingCommentId == viewComment.getComment().getId()) {
                        updatingCommentId = null;
                        postCommentEditText.setText("");
                    }
                    Toast.makeText(getActivity(), getActivity().getString(R.string.stream_comment_removed), Toast.LENGTH_SHORT).show();
                    checkComments(streamItemV2); // handle buttons for loading more comments
                }, error -> Toast.makeText(getActivity(), getActivity().getString(R.string.stream_fail_to_delete_comment), Toast.LENGTH_SHORT).show());
    }

    /***
     * Insert a comment to our UI
     * @param streamItemV2 - the current stream item instance
     * @param comment - the comment to insert
     * @param index - index at which to insert the comment at, or pass Null if the comment should be entered into our comment-list-container normally
     */
    private void insertOrAddCommentToUI(StreamItemV2 streamItemV2, Comment comment, Integer index, boolean sentFromClient) {
        final ViewComment viewComment = new ViewComment(this);
        viewComment.setComment(comment);
        viewComment.setOnLongClickListener(v -> {
            showEditOrDeletePopup(viewComment, streamItemV2);
            // Returning false leaves the long-press unconsumed.
            return false;
        });

        // An index inserts the row at that position (used for older pages at the top). Null
        // appends it at the bottom.
        if (index != null) {
            commentListViewContainer.addView(viewComment, index);
        } else {
            commentListViewContainer.addView(viewComment);
        }

        currentListOfComments.addComment(comment, sentFromClient);
        checkComments(streamItemV2);
    }
}
