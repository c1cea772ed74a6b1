/*
 * Shows one ElementLink as a card in the portrait layout, with its icon, title, type label and
 * homework badge. A tap opens the link's content URL in the web view. Each constructor inflates
 * the layout and binds the children through ButterKnife. setElementLink has no separate reset
 * step: only the icon is cleared on each call, and every other child is set in both branches.
 */
package seltavan.app.stream;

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
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

//$$ -------------------- PortraitElementLinkView --------------------
public class PortraitElementLinkView extends CardView
{
	@BindView(R.id.list_item_icon) ImageView iconView;
	@BindView(R.id.list_item_title) TextView titleView;
	@BindView(R.id.list_item_secondary_text) TextView secondaryTextView;
	@BindView(R.id.homework) TextView homeworkView;

	private ElementLink elementLink;

	//$$ -------------------- constructor --------------------
	public PortraitElementLinkView(Context context)
	{
		super(context);
		init();
	}

	public PortraitElementLinkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PortraitElementLinkView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	//$$ -------------------- init() --------------------
	private void init()
	{
		// Inflating must come before bind, because bind looks up these ids among the inflated
		// children.
		inflate(getContext(), R.layout.portrait_element_link_view, this);

		ButterKnife.bind(this);
	}

	//$$ -------------------- setElementLink() --------------------
	public void setElementLink(final ElementLink elementLink)
	{
		this.elementLink = elementLink;

		if(elementLink == null)
		{
			// A null link only hides the card; its children and any earlier click listener stay as
			// they were.
			setVisibility(View.GONE);
		}
		else
		{
			//$$ show icon.
			iconView.setImageResource(0);

			// Without an icon URL the icon stays empty but visible.
			if(elementLink.getIconUrl() != null)
			{
				ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), iconView, BitmapUtils.getDefaultDisplayOptions());
			}

			//$$ show title.
			titleView.setText(elementLink.getTitle());

			//$$ show element type.
			if(TextUtils.isNullOrEmpty(elementLink.getElementType())) {
				secondaryTextView.setVisibility(View.GONE);
			} else {
				secondaryTextView.setVisibility(View.VISIBLE);
				// A positive learning tool id picks the tool's label; otherwise the label comes
				// from the type name.
				if(elementLink.getLearningToolId() > 0) {
					secondaryTextView.setText(LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId()));
				} else {
					secondaryTextView.setText(ElementType.getElementTypeStringId(elementLink.getElementType()));
				}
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
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// A tap does nothing when the content URL is null or empty; there is no
					// fallback to getUrl() here.
					if(!TextUtils.isNullOrEmpty(elementLink.getContentUrl()))
					{
						ActivityWebView.openThis(v.getContext(), elementLink.getContentUrl(), -1);
					}
				}
			});

			setVisibility(View.VISIBLE);
		}
	}
}
