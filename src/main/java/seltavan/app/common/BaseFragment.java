package seltavan.app.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    private Context context;

    /**
     * Method for setups and updates that must always be run
     */
    public void onFragmentViewPagerResume() {
    }

    /**
     * Method for updates that really does not have to run all the time
     */
    public void refresh() {
    }

    /**
     * Method for updating values in the fragment
     *
     * @param bundle value to be updated
     */
    public void updateWithBundle(Bundle bundle) {
    }

    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This returns the context stored in onAttach. It stays set after detach, instead of turning
     * null like the framework value.
     */
    @Override
    public Context getContext() {
        return this.context;
    }

    public void onFragmentViewPagerPause() {
    }

    protected View createThisViewAndBind(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // The view is not attached to the container, leaving that to the fragment manager. The
        // bindings are tied to the view that is returned.
        View view = inflater.inflate(layoutId, container, false );
        ButterKnife.bind(this, view);
        return view;
    }

}
