/*
 * Represents a named feature with a URL and nested child features, which together form a tree.
 * findFeature walks that tree to test whether a name is present. getFeatureName turns a few known
 * names into localized labels and falls back to the raw name.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltavan.R;

import java.util.ArrayList;

public class Feature extends BaseJsonClass {
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Url")
    @Expose
    private String url;
    @SerializedName("Features")
    @Expose
    private ArrayList<Feature> features;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    /**
     * Ignores the context and returns the raw name; getFeatureName is the variant that applies
     * localized labels.
     */
    public String getItemName(Context context) {
        return name;
    }

    /**
     * Checks this node first, then each child in list order, depth first, and returns null when
     * nothing in the subtree matches. Every visited node must have a non-null name, because equals
     * is called on it.
     */
    public Feature findFeature(String featureName){
        if (this.name.equals(featureName)) {
            return this;
        }

        if (features != null) {
            for (Feature feature : features) {
                if (feature.findFeature(featureName) != null) {
                    return feature;
                }
            }
        }

        return null;
    }

    public String getFeatureName(Context context){
        if (this.name.equals("Main.InstantMessages")) {
            return context.getString(R.string.tab_messages);
        }
        if (this.name.equals("Main.YourStudents")) {
            return context.getString(R.string.your_students);
        }
        if (this.name.equals("Main.Library")) {
            return context.getString(R.string.library);
        }
        if (this.name.equals("Main.Profile.EditProfilePicture")) {
            return context.getString(R.string.edit_profile_picture);
        }
        if (this.name.equals("Main.SiteLinks")) {
            return context.getString(R.string.element_type_WebLink);
        }
        return this.name;
    }
}
