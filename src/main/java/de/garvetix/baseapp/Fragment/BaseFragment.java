package de.garvetix.baseapp.Fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments: the hosting activity shows getSubTitle as its subtitle.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getSubTitle();
}
