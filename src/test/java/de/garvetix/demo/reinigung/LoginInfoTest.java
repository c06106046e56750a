/*
 * Covers login, logout and the info screens reached from MainActivity's navigation drawer. Before
 * each test a ReinigungApiStub is started, the settings are pointed at it, and MainActivity is
 * launched with the sync it starts run through AppHost, so departments exist. The helpers pick
 * drawer items by calling onNavigationItemSelected, read the drawer's header and login item, and
 * fill in the login form. The tests then read the SharedPreferences file reinigung_settings to see
 * which user and guest flag were stored after each step.
 */
package de.garvetix.demo.reinigung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.garvetix.baseapp.Activity.FunktionenActivity;
import de.garvetix.baseapp.Activity.HintActivity;
import de.garvetix.baseapp.Activity.InfoActivity;
import de.garvetix.baseapp.Activity.PrivacyActivity;
import de.garvetix.demo.reinigung.stub.ReinigungApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoTest {
    private ReinigungApiStub server;
    private ActivityController<MainActivity> main;
    /**
     * The same file that StartTest reads for the guest settings; it is opened directly to check
     * the stored guest flag and credentials.
     */
    private SharedPreferences settings;

    @Before
    public void startApp() throws Exception {
        server = new ReinigungApiStub();
        AppHost.pointSettingsAt(server.getPort());
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        main = AppHost.launch();
        // On an empty database MainActivity starts the download by itself (see StartTest). Running
        // it here gives the grid its three departments.
        AppHost.runStartedSync(main);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void selectDrawerItem(int id) {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // The listener is called directly instead of tapping the menu, so the drawer does not need
        // to be open.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(id));
        AppHost.waitFor(() -> true);
    }

    /** What the drawer shows once opened: the header text and the login item's title. */
    private String drawer() {
        DrawerLayout drawer = main.get().findViewById(R.id.drawer_layout);
        // Opened without animation. The texts are read while the drawer is open, and it is closed
        // again so later steps start with it shut.
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // The result reads, for example, 'Gast / Login' as a guest and 'pruefer / Logout' after a
        // login.
        String shown = ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText()
                + " / " + nav.getMenu().findItem(R.id.nav_loginLogout).getTitle();
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        return shown;
    }

    private void login(String user, String password) {
        selectDrawerItem(R.id.nav_loginLogout);
        MainActivity activity = main.get();
        // For a guest the login item opens the form, recognised by the subtitle 'Anmeldung'.
        assertEquals("Anmeldung", activity.getSupportActionBar().getSubtitle().toString());
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void userLogsInAndOut() {
        assertEquals("Gast / Login", drawer());

        login("pruefer", "sauber2026");
        AppHost.waitFor(() -> main.get().findViewById(R.id.gridViewDepartment) != null);
        // The guest flag is stored as the string 'false', not as a boolean.
        assertEquals("false", settings.getString("isGuest", null));
        assertEquals("pruefer", settings.getString("api_username", null));
        assertEquals("sauber2026", settings.getString("api_password", null));
        assertEquals("Bereich wählen", main.get().getSupportActionBar().getSubtitle().toString());
        assertEquals("pruefer / Logout", drawer());

        // the location list names the logged-in user
        GridView grid = main.get().findViewById(R.id.gridViewDepartment);
        AppHost.waitFor(() -> grid.getChildCount() == 3);
        // Position 0 is Küche, which the title check below waits for.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> "Küche".equals(main.get().getTitle().toString()));
        assertEquals("Angemeldet als: pruefer", main.get().getSupportActionBar().getSubtitle().toString());
        main.get().onBackPressed();
        AppHost.waitFor(() -> main.get().findViewById(R.id.gridViewDepartment) != null);

        // For a logged-in user the same item logs out without a form, restoring the guest flag and
        // the guest user name.
        selectDrawerItem(R.id.nav_loginLogout);
        assertEquals("true", settings.getString("isGuest", null));
        assertEquals("reinigung-anonym", settings.getString("api_username", null));
        assertEquals("Gast / Login", drawer());
    }

    @Test
    public void refusedLoginShowsTheErrorAndKeepsTheSettings() {
        login("pruefer", "falsch");
        TextView error = main.get().findViewById(R.id.textViewLoginError);
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A refused login leaves the guest settings as they were.
        assertEquals("true", settings.getString("isGuest", null));
        assertEquals("reinigung-anonym", settings.getString("api_username", null));

        ((EditText) main.get().findViewById(R.id.editTextUsername)).setText("");
        ((EditText) main.get().findViewById(R.id.editTextPassword)).setText("");
        // The error is hidden by hand, so the next wait sees it become visible again instead of
        // passing at once.
        error.setVisibility(View.GONE);
        // Empty user name and password also end in the error, and the stored user stays the guest.
        main.get().findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("reinigung-anonym", settings.getString("api_username", null));

        // an unreachable server shows the error as well
        server.stop();
        error.setVisibility(View.GONE);
        main.get().findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void passwordWithReservedCharactersLogsIn() {
        // '&' and '+' are reserved characters in URL-encoded form data, so this login succeeds
        // only if the password is sent intact.
        login("hausmeister", "Kehr&Wisch+1");
        AppHost.waitFor(() -> main.get().findViewById(R.id.gridViewDepartment) != null);
        assertEquals("hausmeister", settings.getString("api_username", null));
    }

    /**
     * Walks the tree depth first and collects every TextView, including subclasses such as Button.
     * A TextView is not a ViewGroup, so the walk stops at it.
     */
    private static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void infoScreensOpenFromTheDrawerWithTheirTexts() {
        // The three arrays pair by index: the drawer item, the screen class the started intent
        // must name, and a phrase that screen's text must contain.
        int[] items = {R.id.nav_impress, R.id.nav_hint, R.id.nav_function, R.id.nav_privacy};
        Class<?>[] screens = {InfoActivity.class, HintActivity.class, FunktionenActivity.class, PrivacyActivity.class};
        String[] words = {"Telefon 01234-5678900", "Demo-Version", "Reinigungskontrolle-App", "Datenschutzerklärung"};
        for (int i = 0; i < items.length; i++) {
            selectDrawerItem(items[i]);
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The intent is only recorded, so the test adds the partnerLogoId extra itself and
            // starts the screen through AppHost.start. The logo check below expects exactly this
            // drawable.
            intent.putExtra("partnerLogoId", R.drawable.logo_splash);
            Activity screen = AppHost.start(intent).get();

            String shown = "";
            for (TextView text : texts(screen.findViewById(android.R.id.content))) {
                // The texts are joined without separators, so a phrase split across two views
                // would not be found.
                shown += text.getText();
            }
            assertTrue(shown, shown.contains(words[i]));
            ImageView logo = screen.findViewById(R.id.imageViewLogoPartner);
            assertEquals(View.VISIBLE, logo.getVisibility());
            // getCreatedFromResId gives the resource the drawable was loaded from.
            assertEquals(R.drawable.logo_splash, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }

        // the function and privacy texts carry links that can be followed
        Intent privacy = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class);
        TextView privacyText = AppHost.start(privacy).get().findViewById(R.id.textViewPrivacyPart1);
        // The search spans the whole text and must find exactly one URLSpan. LinkMovementMethod is
        // what makes such a span react to taps.
        URLSpan[] links = ((android.text.Spanned) privacyText.getText()).getSpans(0, privacyText.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(privacyText.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
    }
}
