package de.garvetix.baseapp.Activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens: shows a subtitle in the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public void setSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }
}
