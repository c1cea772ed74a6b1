/*
 * Displays one comment: the author name, the comment text with link spans, the relative creation
 * time and, when a URL exists, the author's round profile image. Each constructor inflates the
 * comment layout and binds the child views, so setComment can be called right after construction.
 */
package seltavan.app.stream;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.Comment;

public class ViewComment extends LinearLayout{


    public ViewComment(Context context) {
        super(context);
        init();
    }

    public ViewComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ViewComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init(){
        inflate(getContext(), R.layout.comment, this);
        ButterKnife.bind(this);
    }


    /**
     * Last comment passed to setComment; getComment returns it unchanged.
     */
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;

        name.setText(comment.getAuthor().getFullName());

        commentText.setText(TextUtils.addUrlSpans(
                new SpannableString(TextUtils.getStyledText(comment.getCommentText()))));

        relativeTime.setText(DateTimeUtils.getRelativeTimeString(getContext(), comment.getCreatedDateTime()));

        if (comment.getAuthor().getProfileImageUrl() != null && !comment.getAuthor().getProfileImageUrl().isEmpty())
        {
            ImageLoader.getInstance().displayImage(comment.getAuthor().getProfileImageUrl(), imageViewCircle);
        }

        // Forwards a long press on the text to this whole view's long-click handling. Returning
        // false leaves the event unconsumed, so the text view's own long-press behavior still
        // runs.
        commentText.setOnLongClickListener(view -> {
            performLongClick();
            return false;
        });

    }

    @BindView(R.id.comment_name) TextView name;
    @BindView(R.id.comment_relative_time) TextView relativeTime;
    @BindView(R.id.comment_text) TextView commentText;
    @BindView(R.id.comment_profile_image) ImageViewCircle imageViewCircle;

}
