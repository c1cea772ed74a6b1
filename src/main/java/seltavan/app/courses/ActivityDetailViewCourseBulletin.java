/*
 * Shows one course bulletin: the bulletin comes from the launch extras or, when absent, is fetched
 * by id, and loadLightBulletin then fills the header, text and first image, pages in the element
 * links and requests the first comments. Comment rows in commentListViewContainer are mirrored in
 * currentListOfComments, and every insert or delete ends in checkComments, which redraws the "load
 * more" row from that list. The single input field posts a new comment, or edits one while
 * updatingCommentId holds its id, and a long press on a row opens the edit/delete sheet. Bulletin,
 * comment and element link reads fall back to the copy carried by
 * NoConnectivityExceptionWithCacheData when the request fails. Menu items are rebuilt through
 * invalidateOptionsMenu whenever the bulletin or the subscription state changes.
 */
package seltavan.app.courses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import seltavan.app.model.jsonclasses.LightBulletinSubscriptionUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.StreamService;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.LandscapeElementLinkView;
import seltavan.app.stream.ViewComment;
import seltavan.app.utility.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One course bulletin with its text, image, element links and comments. Where the user may change
 * the bulletin, its menu edits it, deletes it and turns its comments on or off; anyone may turn
 * the comment notifications of the bulletin on or off.
 */
public class ActivityDetailViewCourseBulletin extends BaseActivity {
    /**
     * Bundle keys written by openThis and read in onCreate; KEY_COMMENT_UPDATING is used only for
     * saved instance state.
     */
    private static final String KEY_LIGHT_BULLETIN = "key_light_bulletin";
    private static final String KEY_LIGHT_BULLETIN_ID = "key_light_bulletin_id";
    private static final String KEY_CAN_EDIT_BULLETIN = "key_can_edit_bulletin";
    private static final String KEY_COMMENT_UPDATING = "key_comment_updating";
    /**
     * Page size of the first comment request, used both when the bulletin loads and when a comment
     * is posted before any comment list exists.
     */
    private static final int INITIAL_COMMENTS_TO_SHOW = 7;
    /**
     * Page size for older comments and also the cap on the number shown in the "load more" text:
     * with 12 comments not yet listed, the row still offers 5.
     */
    private static final int EXTRA_COMMENTS_TO_LOAD = 5;
    /**
     * Matched in onActivityResult to refetch the bulletin after the edit screen returns RESULT_OK.
     */
    private static final int REQUEST_EDIT_BULLETIN = 1238;

    @BindView(R.id.scrollview_container)
    NestedScrollView scrollViewContainer;
    @BindView(R.id.main_text)
    TextView streamText;
    @BindView(R.id.post_comments_container)
    LinearLayout postCommentsContainer;
    @BindView(R.id.post_comment_edittext)
    EditTextBackEvent postCommentEditText;
    @BindView(R.id.post_comment_send_button)
    ImageView postCommentSendButton;
    @BindView(R.id.profile_image)
    ImageViewCircle profilePicture;
    @BindView(R.id.profile_comment_image)
    ImageViewCircle postCommentProfilePicture;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.comment_container)
    LinearLayout commentContainer;
    @BindView(R.id.comment_list_container)
    LinearLayout commentListViewContainer;
    @BindView(R.id.view_more_comments)
    TextView viewMoreCommentsText;
    @BindView(R.id.view_more_comments_container)
    LinearLayout viewMoreCommentsContainer;
    @BindView(R.id.element_links_layout)
    LinearLayout elementLinksLayout;
    @BindView(R.id.bulletin_image_cardview)
    LightBulletinImageView lightBulletinImageView;

    /**
     * One sheet reused for every comment's action popup; showEditOrDeletePopup sets its content
     * again each time it opens.
     */
    BottomSheetDialog bottomSheetDialog;
    private LightBulletin lightBulletin;
    private long lightBulletinId;
    /**
     * Passed to the edit screen and stamped on each element link as its course location.
     */
    private Integer courseId;
    private String courseName;
    private boolean canEditBulletin;
    /**
     * Null until the first page of comments arrives; sendComment and checkComments treat null as
     * "no list yet". Its first entry is what loadMoreComments pages back from.
     */
    private ListOfComment currentListOfComments;
    /**
     * Starts at creation time, so a send within 500 ms of the screen opening is also dropped by
     * the throttle in sendComment.
     */
    private long lastPost = DateTime.now().getMillis();
    /**
     * Stops a second older-comments request while one is in flight; it is cleared in
     * gotMoreComments or when a request fails without cached data.
     */
    private boolean loadingComments = false;
    /**
     * Id of the comment being edited; null means the send button posts a new comment. It is saved
     * and restored across recreation.
     */
    private Long updatingCommentId;
    /**
     * Kept apart from the bulletin, since the notification setting may be changed here.
     */
    private boolean isSubscribed;
    /**
     * The template card of the layout, whose layout params every element link card copies.
     */
    private LinearLayout.LayoutParams resourceCardLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view_course_bulletin);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Theme_Design_Light_BottomSheetDialog);

        // getExtras() is expected to be non-null; openThis always supplies a bundle. A missing
        // course id reads as 0 through getInt.
        courseId = getIntent().getExtras().getInt(KEY_COURSE_ID);
        courseName = getIntent().getExtras().getString(KEY_COURSE_NAME, "");
        lightBulletinId = getIntent().getExtras().getLong(KEY_LIGHT_BULLETIN_ID);
        canEditBulletin = getIntent().getExtras().getBoolean(KEY_CAN_EDIT_BULLETIN, false);
        // Null when the opener passed only the id; onCreate then fetches the bulletin.
        lightBulletin = (LightBulletin) getIntent().getExtras().getSerializable(KEY_LIGHT_BULLETIN);

        // The layout's first child serves as a template card: its params are captured before the
        // children are cleared, so the template itself never shows. Without a child, link cards
        // keep their default params.
        if (elementLinksLayout.getChildCount() > 0) {
            resourceCardLayoutParams = (LinearLayout.LayoutParams) elementLinksLayout.getChildAt(0).getLayoutParams();
        }
        elementLinksLayout.removeAllViews();

        // The IME back key abandons an edit in progress, so the next send posts a new comment.
        postCommentEditText.setOnEditTextImeBackListener((ctrl, text) -> {
            // Focus is cleared too, so the field does not stay active after the back key.
            postCommentEditText.clearFocus();
            updatingCommentId = null;
            postCommentEditText.setText("");
        });
        postCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires on every change while the text is at or above max_chars_post,
                // not only when the limit is first reached.
                if (postCommentEditText.getText().length() >= getResources().getInteger(R.integer.max_chars_post)) {
                    Toast.makeText(ActivityDetailViewCourseBulletin.this, getString(R.string.reached_max_character_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is usable only while the field holds text.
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
        postCommentSendButton.setOnClickListener(v -> sendComment());
        // The field starts empty and afterTextChanged only runs on a change, so the disabled state
        // is set here once.
        postCommentSendButton.setClickable(false);
        postCommentSendButton.setContentDescription(getString(R.string.access_comment_button_disabled_bulletin));

        // Keeps the list container visible exactly while it holds comment rows.
        commentListViewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                commentListViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Removing the last row hides the list, for example after the only comment is
                // deleted or when loadLightBulletin clears the rows.
                if (((ViewGroup) parent).getChildCount() < 1) {
                    commentListViewContainer.setVisibility(View.GONE);
                }
            }
        });

        // Without a profile or image URL the comment avatar keeps whatever the layout gives it.
        if (PersonManager.getPersonProfile() != null && !TextUtils.isNullOrEmpty(PersonManager.getPersonProfile().getProfileImageUrl())) {
            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), postCommentProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        // Only the id is known when the bulletin was not handed over; it is then fetched.
        if (lightBulletin != null) {
            loadLightBulletin(lightBulletin);
        } else {
            getLightBulletin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Course-Bulletin-Detail-View");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_course_bulletin_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs again after each invalidateOptionsMenu call; until a bulletin is set every listed
        // item is hidden. The loaded check comes first, so isAllowComments is read only once a
        // bulletin exists.
        boolean loaded = lightBulletin != null;
        menu.findItem(R.id.action_edit_bulletin).setVisible(loaded && canEditBulletin);
        menu.findItem(R.id.action_delete_bulletin).setVisible(loaded && canEditBulletin);
        menu.findItem(R.id.action_bulletin_allow_comments).setVisible(loaded && canEditBulletin);
        // Boolean.TRUE.equals counts a null flag as comments not allowed.
        menu.findItem(R.id.action_bulletin_allow_comments).setChecked(loaded && Boolean.TRUE.equals(lightBulletin.isAllowComments()));
        menu.findItem(R.id.action_bulletin_comment_notifications).setVisible(loaded);
        menu.findItem(R.id.action_bulletin_comment_notifications).setChecked(isSubscribed);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit_bulletin:
                // The edit screen gets the bulletin as currently shown; its result is handled in
                // onActivityResult.
                startActivityForResult(ActivityCreateEditLightBulletin.getIntentForEditBulletin(this, courseId, courseName, lightBulletin), REQUEST_EDIT_BULLETIN);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                return true;
            case R.id.action_delete_bulletin:
                confirmDeleteBulletin();
                return true;
            case R.id.action_bulletin_allow_comments:
                // Requests the opposite of the current flag; a null flag counts as off, so the
                // first toggle turns comments on.
                setAllowComments(!Boolean.TRUE.equals(lightBulletin.isAllowComments()));
                return true;
            case R.id.action_bulletin_comment_notifications:
                // isSubscribed changes only once the server accepts the request, in
                // setCommentNotifications.
                setCommentNotifications(!isSubscribed);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an edit the bulletin is fetched again, so the screen shows what the server keeps.
        if (requestCode == REQUEST_EDIT_BULLETIN && resultCode == RESULT_OK) {
            getLightBulletin();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key exists only if an edit was in progress when the state was saved.
        if (savedInstanceState.containsKey(KEY_COMMENT_UPDATING)) {
            updatingCommentId = savedInstanceState.getLong(KEY_COMMENT_UPDATING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (updatingCommentId != null) {
            outState.putLong(KEY_COMMENT_UPDATING, updatingCommentId);
        }
    }

    private void getLightBulletin() {
        // Used at start when no bulletin was passed, after an edit and after a change to the
        // allow-comments setting. On error, a cached bulletin is shown if the exception carries
        // one; otherwise the failure is logged and a toast is shown.
        RetrofitSingleton.getAuth().create(CourseService.class).getLightBulletin(lightBulletinId)
                .subscribe(this::loadLightBulletin, throwable -> {
                    LightBulletin cached = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(LightBulletin.class, throwable);
                    if (cached != null) {
                        loadLightBulletin(cached);
                    } else {
                        Log.appError("Failed to get bulletin " + lightBulletinId + ". Reason: " + throwable.getMessage());
                        Toast.makeText(this, getString(R.string.failed_to_get_bulletin), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows the bulletin and starts loading its element links and its first comments; any rows of
     * an earlier load are cleared first.
     */
    private void loadLightBulletin(LightBulletin lightBulletin) {
        // The id is taken from the bulletin itself, so later requests use the loaded bulletin's id
        // even when the screen started from an extra.
        this.lightBulletin = lightBulletin;
        lightBulletinId = lightBulletin.getLightBulletinId();
        // Re-read on every load, so a refetch resets any local subscription state to what the
        // server sent.
        isSubscribed = lightBulletin.isSubscribed();
        // Rebuilds the menu so items hidden before the load become visible and their checked
        // states match this bulletin.
        invalidateOptionsMenu();

        if (lightBulletin.getPublishedBy() != null && !TextUtils.isNullOrEmpty(lightBulletin.getPublishedBy().getProfileImageUrl())) {
            ImageLoader.getInstance().displayImage(lightBulletin.getPublishedBy().getProfileImageUrl(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }
        title.setText(lightBulletin.getPublishedBy() != null ? lightBulletin.getPublishedBy().getFullName() : "");
        // The active-from date is preferred; the published date is used only when it is null.
        String relativeTime = DateTimeUtils.getCourseBulletinRelativeTimeString(this, lightBulletin.getActiveFromDate() != null ? lightBulletin.getActiveFromDate() : lightBulletin.getPublishedDate());
        // With an empty course name only the relative time is shown; otherwise the time and course
        // are joined by the timestamp_in_coursename string.
        subtitle.setText(TextUtils.isNullOrEmpty(courseName) ? relativeTime : getString(R.string.timestamp_in_coursename, relativeTime, courseName));

        // An embed URL stands in for the text only when there is no text.
        if (TextUtils.isNullOrEmpty(lightBulletin.getText()) && lightBulletin.getEmbedUrl() != null) {
            streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getEmbedUrl()))));
        } else {
            streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
        }

        // Only the first attached image is shown, even when several are attached.
        if (lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0) {
            lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
            lightBulletinImageView.setVisibility(View.VISIBLE);
            lightBulletinImageView.setFocusable(true);
        } else {
            lightBulletinImageView.setLightBulletinImage(null);
            lightBulletinImageView.setVisibility(View.GONE);
        }

        // Cleared before any new fetch so a reload does not stack a second set of cards on the old
        // ones.
        elementLinksLayout.removeAllViews();
        if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources()) {
            // Starts paging at page 0 with an empty list that each page is added to.
            getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), new ArrayList<>(), 0);
        }

        // Rows and list are reset together so the next gotComments starts from a clean state;
        // until it arrives, currentListOfComments stays null.
        commentListViewContainer.removeAllViews();
        currentListOfComments = null;
        // The section shows when comments are allowed or some already exist; the input shows only
        // when allowed. With comments off and 3 existing, the list loads without an input; with
        // comments off and none, hideCommentsAndPost hides everything.
        if (Boolean.TRUE.equals(lightBulletin.isAllowComments()) || lightBulletin.getCommentsCount() > 0) {
            postCommentsContainer.setVisibility(Boolean.TRUE.equals(lightBulletin.isAllowComments()) ? View.VISIBLE : View.GONE);
            loadComments(INITIAL_COMMENTS_TO_SHOW);
        } else {
            hideCommentsAndPost();
        }
    }

    //region Bulletin actions
    private void confirmDeleteBulletin() {
        getActivity().setTitle(""); // Fix for Dialogs messing up Actionbar title
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.bulletin_alert_are_you_sure_delete_bulletin));
        alertDialog.setPositiveButton(getString(R.string.delete), (dialog, which) -> deleteBulletin());
        alertDialog.setNegativeButton(getString(R.string.cancel), null);
        alertDialog.create().show();
    }

    private void deleteBulletin() {
        // Deletes by the stored bulletin id; both an unsuccessful response and a network failure
        // give the same toast.
        RetrofitSingleton.getAuth().create(CourseService.class).deleteLightBulletin(lightBulletinId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), getString(R.string.bulletin_deleted), Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets the opening screen know the bulletin is gone before this
                    // screen finishes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_delete), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_delete), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAllowComments(final boolean allowComments) {
        // Nothing changes locally on success; the refetch brings the new flag and rebuilds the
        // comment area and menu.
        RetrofitSingleton.getAuth().create(CourseService.class).allowLightBulletinComments(lightBulletinId, allowComments).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The bulletin is fetched again, so the comment area follows the new setting.
                    getLightBulletin();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_update), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setCommentNotifications(final boolean subscribe) {
        RetrofitSingleton.getAuth().create(StreamService.class).updateNotificationsForComment(lightBulletinId, new LightBulletinSubscriptionUpdateV1(subscribe)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Local state and the menu check change only after a successful response, so a
                    // failed request leaves the checkbox as it was.
                    isSubscribed = subscribe;
                    invalidateOptionsMenu();
                    Toast.makeText(getActivity(), getString(subscribe ? R.string.bulletin_comment_notifications_on : R.string.bulletin_comment_notifications_off), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getActivity(), getString(R.string.bulletin_failed_to_update), Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion

    //region Element links
    /**
     * Fetches pages of 100 element links until an empty page comes back, then shows them all.
     */
    private void getLightBulletinElementLinks(int lightBulletinId, ArrayList<ElementLink> elementLinks, int page) {
        // Each non-empty page is appended and page + 1 is requested; an empty or null page ends
        // the chain. With 230 links, pages 0 to 2 bring 100, 100 and 30, page 3 comes back empty,
        // and all 230 are shown.
        RetrofitSingleton.getAuth()
                .create(CourseService.class)
                .getLightBulletinElementLinks(lightBulletinId, page, 100)
                .subscribe(listOfElementLink -> {
                    if (listOfElementLink.getEntityArray() == null || listOfElementLink.getEntityArray().size() == 0) {
                        gotListOfElementLinks(elementLinks);
                    } else {
                        elementLinks.addAll(listOfElementLink.getEntityArray());
                        getLightBulletinElementLinks(lightBulletinId, elementLinks, page + 1);
                    }
                }, error -> {
                    // On error only the cached copy of the failing page is shown, in place of the
                    // pages gathered so far; with no cache the layout stays empty.
                    EntityListOfElementLink entityListOfElementLink = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, error);

                    if (entityListOfElementLink != null && entityListOfElementLink.getEntityArray() != null) {
                        gotListOfElementLinks(entityListOfElementLink.getEntityArray());
                    }
                });
    }

    private void gotListOfElementLinks(ArrayList<ElementLink> listOfElementLink) {
        // Cleared again, so a set arriving after another load has started replaces cards instead
        // of adding to them.
        elementLinksLayout.removeAllViews();

        for (ElementLink elementLink : listOfElementLink) {
            // The links belong to this course, which is where their folders open.
            elementLink.setLocationType(StreamItemV2.LocationType.Course);
            elementLink.setLocationId(courseId);

            LandscapeElementLinkView landscapeElementLinkView = new LandscapeElementLinkView(getActivity());
            // Every card is given the same template params object, so all cards share its size and
            // margins.
            if (resourceCardLayoutParams != null) {
                landscapeElementLinkView.setLayoutParams(resourceCardLayoutParams);
            }
            landscapeElementLinkView.setCardBackgroundColor(getResources().getColor(R.color.seltavanGray100));
            landscapeElementLinkView.setFocusable(true);
            landscapeElementLinkView.setRadius(getResources().getDimensionPixelSize(R.dimen.landscape_element_link_view_radius));
            // Elevation is set only on API 21 and newer; older devices show the card without it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                landscapeElementLinkView.setElevation(getResources().getDimensionPixelSize(R.dimen.landscape_element_link_view_elevation));
            }
            landscapeElementLinkView.setElementLink(elementLink);
            elementLinksLayout.addView(landscapeElementLinkView);
        }
    }
    //endregion

    //region Comments
    private void sendComment() {
        // Hit a maximum of one post per 500-ms
        if (lastPost + 500 > DateTime.now().getMillis()) {
            Log.appDev("Hit max requests per N-ms for sending posts");
            return;
        }
        // The timestamp is set before the request, so the throttle limits taps rather than
        // completed posts.
        lastPost = DateTime.now().getMillis();

        // While a comment id is set, the send button edits that comment instead of posting one.
        if (updatingCommentId != null) {
            // The edited text is taken whole from the field, and the row is found by id among the
            // shown comment views.
            updateComment(getViewComment(updatingCommentId), postCommentEditText.getText().toString());
            return;
        }

        sendActionEventAnalytics("Post-a-bulletin-comment");
        // The field text is posted as it stands; the button is only clickable while the field
        // holds text.
        RetrofitSingleton.getAuth().create(StreamService.class).postComment(lightBulletinId, postCommentEditText.getText().toString())
                .subscribe(comment -> {
                    Toast.makeText(this, getString(R.string.post_comment_success), Toast.LENGTH_SHORT).show();
                    postCommentEditText.setText("");
                    // Without a first page of comments yet, that page is fetched with the new one.
                    if (currentListOfComments == null) {
                        loadComments(INITIAL_COMMENTS_TO_SHOW);
                    } else {
                        // A posted comment goes at the end of the rows and is flagged as sent from
                        // the client when added to the list.
                        insertOrAddCommentToUI(comment, null, true);
                    }
                    hideSoftKeyboard();
                    postCommentEditText.clearFocus();
                    // Scrolls to the bottom so the new comment, added last, comes into view.
                    scrollViewContainer.fullScroll(View.FOCUS_DOWN);
                }, e -> Toast.makeText(this, getString(R.string.post_comment_failed), Toast.LENGTH_SHORT).show());
    }

    private void loadComments(int numComments) {
        // Always requests page 0 with the given size. If the request fails with no cached list,
        // the section is left as it was.
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaPages(lightBulletinId, 0, numComments)
                .subscribe(this::gotComments, error -> {
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);
                    if (listOfComment != null) {
                        gotComments(listOfComment);
                    }
                });
    }

    private void gotComments(ListOfComment listOfComment) {
        // The list is sorted before it is stored and before the rows are built, so the rows appear
        // in that order.
        listOfComment.sortByDate();
        currentListOfComments = listOfComment;

        // An empty first page hides the comment list and the "load more" row; the input's
        // visibility was already set by loadLightBulletin.
        if (listOfComment.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        } else {
            // Iterates a copy because each insertOrAddCommentToUI call passes the comment to
            // addComment on this same list.
            for (Comment comment : new ArrayList<>(listOfComment.getEntityArray())) {
                insertOrAddCommentToUI(comment, null, false);
            }
        }
    }

    private void gotMoreComments(ListOfComment listOfComment) {
        // An empty page means nothing older remains, so the row is hidden and stops reacting to
        // taps.
        if (listOfComment.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
        }

        listOfComment.sortByDate();
        // Older comments go to the top, in date order.
        int i = 0;
        // Rows are inserted at 0, 1, 2 and so on, keeping the page's order above the existing
        // rows: with rows [C, D] and a page [A, B], A goes to 0 giving [A, C, D], then B to 1
        // giving [A, B, C, D].
        for (Comment comment : listOfComment.getEntityArray()) {
            insertOrAddCommentToUI(comment, i, false);
            i++;
        }
        // Sorted again after the inserts so the first entry is the earliest for the next
        // loadMoreComments.
        currentListOfComments.sortByDate();
        loadingComments = false;
    }

    private synchronized void loadMoreComments() {
        // Skips the request while one is running, before the first page exists, or when no
        // comments are listed to page back from.
        if (loadingComments || currentListOfComments == null || currentListOfComments.getEntityArray().isEmpty()) {
            return;
        }
        loadingComments = true;

        // Pages backwards from the earliest comment loaded so far.
        long earliestCommentId = currentListOfComments.getEntityArray().get(0).getId();
        // Asks for EXTRA_COMMENTS_TO_LOAD comments relative to the first listed comment, with the
        // flag passed as false.
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaId((int) lightBulletinId, earliestCommentId, false, EXTRA_COMMENTS_TO_LOAD)
                .subscribe(this::gotMoreComments, error -> {
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);
                    if (listOfComment != null) {
                        gotMoreComments(listOfComment);
                    } else {
                        // Clearing the flag after a failed request with no cache lets the next tap
                        // try again.
                        loadingComments = false;
                    }
                });
    }

    /**
     * Shows "load N more" while the server holds comments that are not listed yet.
     */
    private void checkComments() {
        if (currentListOfComments == null) {
            return;
        }

        // Caps the count at EXTRA_COMMENTS_TO_LOAD: 12 not yet listed gives "load 5 more", 1 picks
        // the singular string, and 0 or below hides the row.
        int numberOfCommentsLeft = Math.min(currentListOfComments.numberOfCommentsCanDisplay(), EXTRA_COMMENTS_TO_LOAD);

        if (numberOfCommentsLeft <= 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
        } else {
            int resource = numberOfCommentsLeft == 1 ? R.string.load_one_more_comments : R.string.load_n_more_comments;
            viewMoreCommentsText.setText(getString(resource, String.valueOf(numberOfCommentsLeft)));
            viewMoreCommentsContainer.setOnClickListener(v -> loadMoreComments());
            viewMoreCommentsContainer.setVisibility(View.VISIBLE);
        }

        // Only ever shows the container; hiding it is left to gotComments and hideCommentsAndPost.
        if (currentListOfComments.getTotal() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs currentListOfComments to be set, since the comment is added to it after its row is
     * inserted.
     */
    private void insertOrAddCommentToUI(Comment comment, Integer index, boolean sentFromClient) {
        final ViewComment viewComment = new ViewComment(this);
        viewComment.setComment(comment);
        // Returning false leaves the long press unconsumed after the sheet opens.
        viewComment.setOnLongClickListener(v -> {
            showEditOrDeletePopup(viewComment);
            return false;
        });

        // A null index appends the row at the bottom; a number inserts it at that position.
        if (index != null) {
            commentListViewContainer.addView(viewComment, index);
        } else {
            commentListViewContainer.addView(viewComment);
        }

        currentListOfComments.addComment(comment, sentFromClient);
        // Run after each insert so the "load more" row follows the updated list.
        checkComments();
    }

    private ViewComment getViewComment(long commentId) {
        // Scans the rows in order for a ViewComment with a matching id; logs and returns null when
        // none is found.
        for (int i = 0; i < commentListViewContainer.getChildCount(); i++) {
            if (commentListViewContainer.getChildAt(i) instanceof ViewComment) {
                ViewComment viewComment = (ViewComment) commentListViewContainer.getChildAt(i);
                if (viewComment.getComment().getId() == commentId) {
                    return viewComment;
                }
            }
        }
        Log.appError("Couldn't find comment id of " + commentId + " when trying to find ViewComment view.");
        return null;
    }

    private void showEditOrDeletePopup(ViewComment viewComment) {
        Comment comment = viewComment.getComment();
        // No sheet opens when the comment may be neither edited nor deleted.
        if (!comment.isAllowDeleteComment() && !comment.isAllowEditComment()) {
            return;
        }

        // Setting the content each time rebuilds the sheet's views, so rows hidden for an earlier
        // comment do not stay hidden for the next one.
        bottomSheetDialog.setContentView(R.layout.stream_detail_comment_bottom_sheet);
        ((TextView) bottomSheetDialog.findViewById(R.id.stream_comment_action_header_text)).setText(DateTimeUtils.getRelativeTimeString(viewComment.getContext(), comment.getCreatedDateTime().toDateTime()));

        // Editing is hidden too when the bulletin no longer takes comments.
        if (!comment.isAllowEditComment() || !Boolean.TRUE.equals(lightBulletin.isAllowComments())) {
            bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).setVisibility(View.GONE);
        }
        if (!comment.isAllowDeleteComment()) {
            bottomSheetDialog.findViewById(R.id.stream_comment_action_delete).setVisibility(View.GONE);
            // The divider lives inside the edit row and is hidden along with the delete row.
            bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).findViewById(R.id.divider).setVisibility(View.GONE);
        }

        // The listeners are attached even when a row is hidden, and a hidden row cannot be tapped.
        bottomSheetDialog.findViewById(R.id.stream_comment_action_edit).setOnClickListener(v -> {
            bottomSheetDialog.cancel();
            editCommentPopulateEditText(viewComment);
        });
        bottomSheetDialog.findViewById(R.id.stream_comment_action_delete).setOnClickListener(v -> {
            getActivity().setTitle(""); // Fix for Dialogs messing up Actionbar title
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getString(R.string.stream_alert_are_you_sure_delete_comment));
            alertDialog.setPositiveButton(getString(R.string.delete), (dialog, which) -> deleteComment(viewComment));
            alertDialog.setNegativeButton(getString(R.string.cancel), null);
            alertDialog.create().show();
            // The sheet closes while the confirm dialog stays open; the delete itself runs only
            // from the dialog's positive button.
            bottomSheetDialog.cancel();
        });

        bottomSheetDialog.show();
    }

    private void editCommentPopulateEditText(ViewComment viewComment) {
        // Setting the id switches the send button into edit mode until the update succeeds or the
        // IME back key cancels it.
        updatingCommentId = viewComment.getComment().getId();
        postCommentEditText.setText(viewComment.getComment().getCommentText());
        postCommentEditText.requestFocus();
        // Puts the cursor after the loaded text so typing continues at the end.
        postCommentEditText.setSelection(postCommentEditText.getText().length());

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open, since the field gained focus from code rather than from a tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void updateComment(ViewComment viewComment, String newText) {
        RetrofitSingleton.getAuth().create(StreamService.class).updateComment(viewComment.getComment().getId(), new LightBulletinCommentUpdateV1(newText))
                .subscribe(response -> {
                    // The row's comment is changed in place and then set again so the view redraws
                    // with the new text.
                    viewComment.getComment().setCommentText(newText);
                    viewComment.setComment(viewComment.getComment());
                    // Edit mode ends only on success; on failure the id and the text stay, so the
                    // next send retries the same edit.
                    updatingCommentId = null;
                    postCommentEditText.setText("");
                    hideSoftKeyboard();
                    Toast.makeText(getActivity(), getString(R.string.stream_comment_updated), Toast.LENGTH_SHORT).show();
                }, error -> Toast.makeText(getActivity(), getString(R.string.stream_fail_to_edit_comment), Toast.LENGTH_SHORT).show());
    }

    private void deleteComment(ViewComment viewComment) {
        RetrofitSingleton.getAuth().create(StreamService.class).deleteComment(viewComment.getComment().getId())
                .subscribe(response -> {
                    // Removing the row may empty the list, which the hierarchy listener then
                    // hides; the list model and the "load more" row are updated afterwards.
                    commentListViewContainer.removeView(viewComment);
                    currentListOfComments.removeComment(viewComment.getComment());
                    Toast.makeText(getActivity(), getString(R.string.stream_comment_removed), Toast.LENGTH_SHORT).show();
                    checkComments();
                }, error -> Toast.makeText(getActivity(), getString(R.string.stream_fail_to_delete_comment), Toast.LENGTH_SHORT).show());
    }

    private void hideCommentsAndPost() {
        // Hides the input, the list and the "load more" row together, for a bulletin that has
        // comments off and none existing.
        postCommentsContainer.setVisibility(View.GONE);
        commentContainer.setVisibility(View.GONE);
        viewMoreCommentsContainer.setVisibility(View.GONE);
    }
    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right slide mirrors the left slide used when the edit screen opens.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Opens a bulletin of a course. A null bulletin is fetched by its id.
     */
    public static void openThis(Context context, Integer courseId, String courseName, long lightBulletinId, LightBulletin lightBulletin, boolean canEditBulletin) {
        // The course id goes in through initializeBundleForActivity; the bulletin is stored only
        // when present, so onCreate reads null and fetches it by id.
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putString(KEY_COURSE_NAME, courseName);
        bundle.putLong(KEY_LIGHT_BULLETIN_ID, lightBulletinId);
        bundle.putBoolean(KEY_CAN_EDIT_BULLETIN, canEditBulletin);
        if (lightBulletin != null) {
            bundle.putSerializable(KEY_LIGHT_BULLETIN, lightBulletin);
        }
        startActivityWithBundle(context, ActivityDetailViewCourseBulletin.class, bundle);
    }
}
