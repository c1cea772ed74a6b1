/*
 * Shows a fixed list of course features taken from a serialized CourseFeature in the launch
 * intent, with no network call. Each feature becomes a list item that opens the feature's URL in a
 * web view. The toolbar back button and system back both slide the screen out to the right.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseFeature;

import java.util.ArrayList;

public class ActivityCourseStatusAndFollowUp extends BaseActivity {

    /**
     * Key under which openThis stores the parent CourseFeature. onCreate casts the extra back, so
     * any caller must put a CourseFeature there.
     */
    private static final String KEY_STATUS_AND_FOLLOWUP_DATA = "key_status_and_follow_up_data";

    @BindView(R.id.activity_course_status_and_follow_up)
    Toolbar toolbar;

    @BindView(R.id.base_list_view)
    BaseRecycleView baseRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_feature_status_and_follow_up);

        // The cast relies on openThis having stored a CourseFeature under this key.
        CourseFeature courseFeature = (CourseFeature) getIntent().getSerializableExtra(KEY_STATUS_AND_FOLLOWUP_DATA);

        baseRecycleView.init(this, new BaseRecycleViewAdapter());

        // Items follow the order returned by getFeatures.
        ArrayList<BaseListItem> array = new ArrayList<>();
        for (CourseFeature feature : courseFeature.getFeatures()) {
            ListItemCourseFeature item = new ListItemCourseFeature(feature);
            array.add(item); //Add item to array

            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                    super.wasClicked(holder, clickType, viewClicked);
                    ActivityWebView.openThis(
                            ActivityCourseStatusAndFollowUp.this,
                            feature.getUrl(),
                            feature.getItemName(getActivity()),
                            getIntent().getExtras().getInt("key_course_visit_course_id", -1));
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            });
        }

        // Clears any temporary list items before the feature items are set.
        baseRecycleView.getAdapter().removeTemporaryListItems();
        baseRecycleView.getAdapter().setItems(array.toArray(new BaseListItem[array.size()]));

        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });
    }

    /**
     * Packs the course id via initializeBundleForActivity, plus the whole CourseFeature serialized
     * under KEY_STATUS_AND_FOLLOWUP_DATA.
     */
    public static void openThis(Context from, Integer courseId, CourseFeature courseFeature) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putSerializable(KEY_STATUS_AND_FOLLOWUP_DATA, courseFeature);
        startActivityWithBundle(from, ActivityCourseStatusAndFollowUp.class, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the left-side slide used when a feature is opened.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
