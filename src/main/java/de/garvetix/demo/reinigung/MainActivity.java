/*
 * Runs the main screen: a navigation drawer, a toolbar badge and one content frame that swaps
 * between the login, location and department fragments. On creation it writes guest connection
 * defaults to the "reinigung_settings" preferences when any setting is blank, then calls
 * autoOpenDatabase. Fragments ask for the database through requestDatabase; a request made before
 * the database is open is parked and served in onDatabaseOpen. That callback also downloads data
 * when no departments exist and sets the badge to the number of unsynced results. Tapping the
 * badge opens the upload screen only if such results exist.
 */
package de.garvetix.demo.reinigung;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import de.garvetix.baseapp.Activity.FunktionenActivity;
import de.garvetix.baseapp.Activity.HintActivity;
import de.garvetix.baseapp.Activity.InfoActivity;
import de.garvetix.baseapp.Activity.PrivacyActivity;
import de.garvetix.demo.reinigung.Fragment.DepartmentFragment;
import de.garvetix.demo.reinigung.Fragment.LocationFragment;
import de.garvetix.demo.reinigung.Fragment.LoginFragment;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.localdatabase.Activity.BaseDatabaseActivity;
import de.garvetix.localdatabase.Fragment.BaseDatabaseFragment;
import de.garvetix.localdatabase.LocalDatabase;

public class MainActivity extends BaseDatabaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * One Bundle instance is set as the arguments of all three fragments.
     */
    private Bundle fragmentData;

    private LoginFragment loginFragment;
    private LocationFragment locationFragment;
    private DepartmentFragment departmentFragment;

    /**
     * Holds the fragment last shown by _activateFragment; back handling and onStart compare it by
     * identity.
     */
    private BaseDatabaseFragment activeFragment;

    /**
     * When true, onDatabaseOpen runs the upload check once and clears it; onStart resets it to
     * false.
     */
    private boolean syncUpload;

    private boolean hasConfiguration = false;

    /**
     * A fragment waiting for the database; only one is kept, so a second request made before
     * opening replaces the first.
     */
    private BaseDatabaseFragment requestFragment;

    /**
     * replace drops whatever fragment occupies the content frame; commit only schedules the
     * transaction, while activeFragment and the subtitle change at once.
     */
    protected void _activateFragment(BaseDatabaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentFrame, fragment);
        fragmentTransaction.commit();

        activeFragment = fragment;

        setSubtitle(activeFragment.getSubTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs before the drawer is built, so the guest check in handleNavGuestPreferences already
        // sees any defaults written here.
        handlePreferences();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle overrides refresh the header name and the login or logout title whenever the
        // drawer opens or closes, so a login or logout shows up on the next drawer move.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                NavigationView navView = (NavigationView) drawerView;
                handleNavGuestPreferences(navView);

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                NavigationView navView = (NavigationView) drawerView;
                handleNavGuestPreferences(navView);
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        handleNavGuestPreferences(navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        fragmentData = new Bundle();

        // The fragments are built once and reused on every switch, which keeps the identity checks
        // on activeFragment valid.
        loginFragment = new LoginFragment();
        loginFragment.setArguments(fragmentData);

        locationFragment = new LocationFragment();
        locationFragment.setArguments(fragmentData);

        departmentFragment = new DepartmentFragment();
        departmentFragment.setArguments(fragmentData);

        autoOpenDatabase(false);
    }

    /**
     * Guest status comes from the "isGuest" preference; a guest sees "Gast" and a Login item,
     * while any other user sees the stored api_username and a Logout item.
     */
    private void handleNavGuestPreferences(NavigationView navView) {
        Menu menuNavigation = navView.getMenu();
        MenuItem menuItemLoginLogout = menuNavigation.findItem(R.id.nav_loginLogout);
        View navViewHeader = navView.getHeaderView(0);
        TextView textViewNavHeaderTitle = navViewHeader.findViewById(R.id.nav_header_name);

        if (isGuest()) {
            textViewNavHeaderTitle.setText("Gast");
            menuItemLoginLogout.setTitle("Login");
        } else {
            SharedPreferences sharedPreferences
                    = this.getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
            String preferenceUsername = sharedPreferences.getString("api_username", "");

            // With an empty username the header shows a fixed marker text and the menu title is
            // left unchanged.
            if (preferenceUsername == null || preferenceUsername.equals("")) {
                textViewNavHeaderTitle.setText("NOT GUEST");
            } else {
                menuItemLoginLogout.setTitle("Logout");
                textViewNavHeaderTitle.setText(preferenceUsername);
            }
        }
    }

    /**
     * Back from the location or login fragment returns to the department list; only from the
     * department list does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (activeFragment == locationFragment) {
            showDepartmentFragment();
        } else if (activeFragment == loginFragment) {
            showDepartmentFragment();
        } else {
            super.onBackPressed();
        }
    }

    Menu headerMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        headerMenu = menu;
        // set up the toolbar notifications counter display
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_notifications).getIcon();

        // The badge shows the count last stored by updateNotificationsBadge; the cast above needs
        // the notifications icon to be a layer drawable.
        setBadgeCount(this, icon, mNotificationsCount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_notifications) {
            _syncUpload();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts ReinigungResult rows whose synced column equals "0". With none it only shows a toast;
     * otherwise it opens ReinigungResultActivity, for example when there are 3 unsynced rows.
     */
    private void _syncUpload() {
        LocalDatabase db = getLocalDatabase();

        String[] column = {"synced"};
        String[] params = {"0"};

        long reinigungResultCount = db.count(ReinigungResult.class, column, params);

        if (reinigungResultCount == 0) {
            Toast.makeText(this, "Keine Ergebnisse zum Übertragen vorhanden.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, ReinigungResultActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a download through SyncActivity only when no Department rows are stored, so the first
     * database opening on an empty store fetches data and later openings do nothing.
     */
    private void _syncDownload() {
        LocalDatabase db = getLocalDatabase();
        List<Department> checkDepartmentList = db.findList(Department.class);
        if (checkDepartmentList.isEmpty()) {
            Intent syncIntent = new Intent(this, SyncActivity.class);
            syncIntent.putExtra("action", SyncActivity.ACTION_DOWNLOAD);
            startActivityForResult(syncIntent, SyncActivity.REQUEST_CODE);
        }
    }

    @Override
    public void onStart() {
        syncUpload = false;

        super.onStart();

        // A return from another activity lands on the department list unless the location fragment
        // was active; an active login fragment is replaced as well.
        if (activeFragment != locationFragment) {
            showDepartmentFragment();
        }
    }

    /**
     * The steps run in order: the pending upload check, then handing the database to a waiting
     * fragment, then, only while the database is open, the download check and a badge refresh.
     */
    @Override
    public void onDatabaseOpen() {
        if (syncUpload) {
            syncUpload = false;
            _syncUpload();
            closeDatabase();
        }

        if (requestFragment != null) {
            requestFragment.setLocalDatabase(getLocalDatabase());
            requestFragment = null;
        }

        if (getLocalDatabase() != null && getLocalDatabase().isOpen()) {
            _syncDownload();

            LocalDatabase db = getLocalDatabase();

            String[] column = {"synced"};
            String[] params = {"0"};

            List<ReinigungResult> reinigungResultList = db.findList(ReinigungResult.class, column, params);

            // The badge equals the number of unsynced results; for example, 2 rows with synced "0"
            // show 2.
            updateNotificationsBadge(reinigungResultList.size());
        }
    }

    @Override
    public void onDatabaseClose() {
    }

    /**
     * Hands over the database at once when it is open; otherwise parks the fragment for
     * onDatabaseOpen.
     */
    public void requestDatabase(BaseDatabaseFragment requestFragment) {
        if (getLocalDatabase() != null && getLocalDatabase().isOpen()) {
            requestFragment.setLocalDatabase(getLocalDatabase());
        } else {
            this.requestFragment = requestFragment;
        }
    }

    public void showLoginFragment() {
        _activateFragment(loginFragment);
        invalidateOptionsMenu();
    }

    public void showLocationFragment() {
        _activateFragment(locationFragment);
        invalidateOptionsMenu();
    }

    public void showDepartmentFragment() {
        _activateFragment(departmentFragment);
        invalidateOptionsMenu();
    }

    /**
     * Missing keys read as empty strings, so all four values must be present and non-empty; for
     * example, a stored hostname without a password still triggers the guest defaults, which
     * overwrite all four values.
     */
    private void handlePreferences() {
        SharedPreferences sharedPreferences
                = this.getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);

        String preferenceProtocol = sharedPreferences.getString("api_protocol", "");
        String preferenceBaseUrl = sharedPreferences.getString("api_hostname", "");
        String preferenceUsername = sharedPreferences.getString("api_username", "");
        String preferencePassword = sharedPreferences.getString("api_password", "");

        hasConfiguration = !preferenceProtocol.equals("")
                && !preferenceBaseUrl.equals("")
                && !preferenceUsername.equals("")
                && !preferencePassword.equals("");

        if (!hasConfiguration) {
            setGuestPreferences();
            hasConfiguration = true;
        }
    }

    /**
     * Writes a guest connection over HTTP on port 80 and sets isGuest to "true"; commit writes
     * synchronously, so isGuest and the drawer header read the new values right away.
     */
    private void setGuestPreferences() {
            SharedPreferences sharedPreferences
                    = this.getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("api_protocol", "HTTP");
            editor.putString("api_hostname", "demo.musterfirma.example");
            editor.putString("api_username", "reinigung-anonym");
            editor.putString("api_password", "YOUR_API_PASSWORD");
            editor.putString("api_port", "80");
            editor.putString("isGuest", "true");
            editor.commit();
    }

    private boolean isGuest() {
        SharedPreferences sharedPreferences
                = this.getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        // A missing key, or any value other than exactly "true", counts as not a guest.
        String isGuest = sharedPreferences.getString("isGuest", null);
        return isGuest != null && isGuest.equals("true");
    }

    /**
     * The info items open their activities, download starts SyncActivity whatever data is stored,
     * and login or logout either shows the login fragment for a guest or switches back to guest
     * settings.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_impress) {
            Intent intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.nav_hint) {
            Intent intent = new Intent(this, HintActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.nav_function) {
            Intent intent = new Intent(this, FunktionenActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.nav_privacy) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.nav_download) {
            Intent intent = new Intent(this, SyncActivity.class);
            intent.putExtra("action", SyncActivity.ACTION_DOWNLOAD);
            startActivityForResult(intent, SyncActivity.REQUEST_CODE);
        } else if (itemId == R.id.nav_loginLogout) {
            if (isGuest()) {
                showLoginFragment();
            } else {
                // Closing the drawer below fires onDrawerClosed, which refreshes the header and
                // the item title from these new settings.
                setGuestPreferences();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //region Notifications logic

    private int mNotificationsCount = 0;

    /**
     * The stored count is what setBadgeCount receives on the next menu build.
     */
    private void updateNotificationsBadge(int count) {
        mNotificationsCount = count;

        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer when one is present, otherwise
     * creates one; mutate keeps the change from reaching other users of the same icon drawable.
     */
    public void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        // The count is passed as text; for example, 5 becomes "5".
        badge.setCount("" + count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
