/*
 * Follows a first start of the app. SplashActivity shows its title and logo, then after a delay
 * starts an intent with the action SPLASH_MAIN and finishes; AppHost.start runs that intent as
 * MainActivity. The test checks the guest state in the toolbar, the drawer and the settings, and
 * that an empty database makes MainActivity start SyncActivity for a download. It also checks that
 * the empty grid shows its placeholder. No server runs here, so only the recorded sync intent is
 * checked, not the download.
 */
package de.garvetix.demo.reinigung;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import de.garvetix.baseapp.Activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenThroughSplashMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView title = splash.get().findViewById(R.id.textViewSplashTitle);
        assertEquals("Demo-Reinigungskontrolle", title.getText().toString());
        ImageView logo = splash.get().findViewById(R.id.imageViewSplashLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // Nothing has started after 1400 ms, but something has after 100 ms more, so the splash
        // delay is above 1400 ms and at most 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals("de.garvetix.baseapp.SPLASH_MAIN", next.getAction());
        // The splash finishes itself, so back from the main screen does not return to it.
        assertTrue(splash.get().isFinishing());

        ActivityController<MainActivity> main = AppHost.start(next);
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        assertEquals("Demo-Reinigungskontrolle", toolbar.getTitle().toString());
        assertEquals("Bereich wählen", toolbar.getSubtitle().toString());
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        TextView header = nav.getHeaderView(0).findViewById(R.id.nav_header_name);
        assertEquals("Gast", header.getText().toString());
        assertEquals("Login", nav.getMenu().findItem(R.id.nav_loginLogout).getTitle().toString());

        // the first start writes the guest settings
        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        assertEquals("reinigung-anonym", settings.getString("api_username", null));
        // Like isGuest elsewhere, the flag is stored as the string 'true'.
        assertEquals("true", settings.getString("isGuest", null));

        // with no department in the database the master-data download starts by itself
        AppHost.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent sync = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        // A missing extra would read as the default 0 and fail this comparison.
        assertEquals(SyncActivity.ACTION_DOWNLOAD, sync.getIntExtra("action", 0));

        // meanwhile the empty department grid shows its placeholder
        GridView grid = main.get().findViewById(R.id.gridViewDepartment);
        // The single child is the placeholder row that stands for the empty list.
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        TextView placeholder = grid.getChildAt(0).findViewById(R.id.textViewListEmpty);
        assertTrue(placeholder.getText().toString().startsWith("Es sind keine Einträge vorhanden."));
    }
}
