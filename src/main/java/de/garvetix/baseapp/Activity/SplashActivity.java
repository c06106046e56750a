/*
 * Shows a splash screen with the app's label and, if the application meta-data holds
 * "splash_logo_drawable", that logo. Once started it schedules an implicit intent for the
 * SPLASH_MAIN action after 1.5 seconds and then finishes itself. Stopping the activity cancels the
 * pending start, and the next onStart schedules it again.
 */
package de.garvetix.baseapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.garvetix.baseapp.R;

public class SplashActivity extends Activity {

    /**
     * Bound to the looper of the thread that creates the activity, so the delayed runnable runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * get the application name
     *
     * @return the application name
     */
    public String getApplicationName() {
        ApplicationInfo applicationInfo = this.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest gave the label as a literal, which is kept in
        // nonLocalizedLabel; otherwise the localized string resource is looked up.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // getApplicationInfo may carry no meta-data bundle, so the package manager is asked again
        // with GET_META_DATA; if that lookup fails, metaData stays null and no logo is shown.
        Bundle metaData = this.getApplicationInfo().metaData;
        if (metaData == null) {
            try {
                ApplicationInfo ai = this.getPackageManager()
                        .getApplicationInfo(this.getApplication().getPackageName(), PackageManager.GET_META_DATA);

                metaData = ai.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (metaData != null && metaData.containsKey("splash_logo_drawable")) {
            Drawable drawableLogoSplash = ResourcesCompat.getDrawable(getResources(), metaData.getInt("splash_logo_drawable"), null);

            ImageView imageViewLogoSplash = findViewById(R.id.imageViewSplashLogo);
            imageViewLogoSplash.setImageDrawable(drawableLogoSplash);
            imageViewLogoSplash.setVisibility(View.VISIBLE);
        }

        TextView textViewSplashTitle = findViewById(R.id.textViewSplashTitle);
        textViewSplashTitle.setText(this.getApplicationName());
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("de.garvetix.baseapp.SPLASH_MAIN");
                startActivity(intent);
                // finish removes the splash, so pressing back on the next screen does not return
                // here.
                finish();
            }
        }, 1500L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // leaving the screen drops the pending start; onStart posts it anew
        handler.removeCallbacksAndMessages(null);
    }
}
