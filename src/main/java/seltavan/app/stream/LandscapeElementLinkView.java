/*
 * Shows one ElementLink as a card in the landscape layout, with its icon, title, type label and
 * homework badge, and opens the linked item when tapped. Each constructor inflates the layout and
 * binds the child views through ButterKnife. setElementLink first clears the children with
 * resetViews, then fills them from the link. It also installs a click listener that picks the
 * destination from the element type and from a course id extra on the host activity's intent.
 */
package seltavan.app.stream;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.ActivityCourseResources;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

//$$ -------------------- LandscapeElementLinkView --------------------
public class LandscapeElementLinkView extends CardView
{
	/**
	 * Filled by ButterKnife.bind in init from the inflated layout; they stay null until then.
	 */
	@BindView(R.id.list_item_icon) ImageView iconView;
	@BindView(R.id.list_item_title) TextView titleView;
	@BindView(R.id.list_item_secondary_text) TextView secondaryTextView;
	@BindView(R.id.homework) TextView homeworkView;

	private ElementLink elementLink;

	//$$ -------------------- constructor --------------------
	public LandscapeElementLinkView(Context context)
	{
		super(context);
		// Each constructor ends in init, so the children exist whether the view is built in code
		// or from XML.
		init();
	}

	public LandscapeElementLinkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public LandscapeElementLinkView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	//$$ -------------------- init() --------------------
	private void init()
	{
		// Inflating must come before bind, because bind looks up these ids among the children
		// inflated into this card.
		inflate(getContext(), R.layout.landscape_element_link_view, this);

		ButterKnife.bind(this);
	}

	//$$ -------------------- resetViews() --------------------
	public void resetViews()
	{
		// Clears what an earlier element left behind: the icon is hidden and emptied, and the type
		// text and homework badge are blanked and removed from layout.
		iconView.setVisibility(View.INVISIBLE);
		iconView.setImageResource(0);
		secondaryTextView.setText("");
		secondaryTextView.setVisibility(View.GONE);
		homeworkView.setVisibility(View.GONE);
	}

	//$$ -------------------- setElementLink() --------------------
	public void setElementLink(final ElementLink elementLink)
	{
		this.elementLink = elementLink;

		// Reset runs before the null check, so a null link also leaves cleared children behind the
		// hidden card.
		resetViews();

		if(elementLink == null) {
			setVisibility(View.GONE);
		} else {
			Integer stringId;
			// compareTo returning 0 means the strings are equal, case-sensitively, so only
			// "LearningToolElement" takes the label from the learning tool id; any other type
			// takes it from the type name.
			if(elementLink.getElementType().compareTo("LearningToolElement") == 0) {
				stringId = (LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId()));
			} else {
				stringId = (ElementType.getElementTypeStringId(elementLink.getElementType()));
			}
			// The label text is built here only for the icon's content description below.
			String elementType = getContext().getResources().getString(stringId);

			//$$ show icon.
			if(elementLink.getIconUrl() != null)
			{
				iconView.setVisibility(View.VISIBLE);

				// The description is the type label followed directly by the description_resources
				// string, with no separator added between them.
				iconView.setContentDescription(new StringBuilder()
						.append(elementType)
						.append(getContext().getResources().getString(R.string.description_resources))
						.toString());

				// ImageLoader fills the icon asynchronously, using the shared default display
				// options.
				ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), iconView, BitmapUtils.getDefaultDisplayOptions());
			}

			//$$ show title.
			titleView.setText(elementLink.getTitle());

			//$$ show element type.
			if(!TextUtils.isNullOrEmpty(elementLink.getElementType())) {
				// The label choice here depends on a positive learning tool id, not on the type
				// name used above, so the two can pick different strings.
				secondaryTextView.setVisibility(View.VISIBLE);
				// The type text is kept out of accessibility; when an icon is shown, its content
				// description already speaks the type.
				secondaryTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if(elementLink.getLearningToolId() > 0) {
					// setText with an int resolves a string resource id.
					secondaryTextView.setText(LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId()));
				} else {
					secondaryTextView.setText(ElementType.getElementTypeStringId(elementLink.getElementType()));

				}
			} else {
				secondaryTextView.setVisibility(View.GONE);
			}

			//$$ show homework.
			if(elementLink.isHomework())
			{
				homeworkView.setVisibility(View.VISIBLE);
				homeworkView.setText(TextUtils.getStandardOrHigherEducationString(R.string.homework_label));

				homeworkView.setContentDescription( TextUtils.getStandardOrHigherEducationString(R.string.access_homework_label));

			}
			else
			{
				homeworkView.setVisibility(View.GONE);
			}

			//$$ add listener.
			setFocusable(true);
			// Makes the whole card take focus and clicks, not just its children.
			setClickable(true);
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The content URL is preferred; an empty or null one falls back to getUrl().
					String url;
					if(!TextUtils.isNullOrEmpty(elementLink.getContentUrl())) {
						url = elementLink.getContentUrl();
					} else {
						url = elementLink.getUrl();
					}
					// The host context must be an Activity, or this click throws; an intent without
					// extras gives the -1 default.
					int courseVisitCourseId = ((Activity)v.getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1);
					// A negative id means the host was not opened for a course visit, so the
					// link's own location id is used; for example an extra of 42 opens the folder
					// with openThis(context, 42, elementId, title) instead.
					if(courseVisitCourseId < 0) {
						// Matching is case-insensitive, so "Folder" and "FOLDER" both open the
						// course resources screen; all other types open the web view.
						if(elementLink.getElementType().toLowerCase().equals("folder")) {
							// The analytics screen name carries the raw element type as a suffix.
							BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-type-" + elementLink.getElementType());
							ActivityCourseResources.openThisWithoutRecordingCourseVisit(v.getContext(), elementLink.getLocationId(), elementLink.getElementId(), elementLink.getTitle());
						} else {
							BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-to-web-view-type-" + elementLink.getElementType());
							ActivityWebView.openThisWithoutLoadingSpinner(v.getContext(), url, elementLink.getTitle(), elementLink.getLocationId());
						}
					} else {
						if(elementLink.getElementType().toLowerCase().equals("folder")) {
							BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-type-" + elementLink.getElementType());
							ActivityCourseResources.openThis(v.getContext(), courseVisitCourseId, elementLink.getElementId(), elementLink.getTitle());
						} else {
							BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-to-web-view-type-" + elementLink.getElementType());
							ActivityWebView.openThisWithoutLoadingSpinner(v.getContext(), url, elementLink.getTitle(), courseVisitCourseId);
						}
					}

					((Activity)v.getContext()).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
			// The card is made visible only once every child has been filled.
			setVisibility(View.VISIBLE);
		}
	}
}
