package de.garvetix.demo.reinigung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.garvetix.baseapp.Activity.SplashActivity;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.LocalDatabaseListener;
import de.garvetix.localdatabase.Structure.Structure;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the caller: the settings a run starts with, the
 * launch through SplashActivity, waiting for background work and following started activities.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The guest settings as MainActivity writes them, but pointed at the stand-in on this machine. */
    public static void pointSettingsAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE).edit()
                .putString("api_protocol", "http")
                .putString("api_hostname", "127.0.0.1")
                .putString("api_port", String.valueOf(port))
                .putString("api_username", "reinigung-anonym")
                .putString("api_password", "YOUR_API_PASSWORD")
                .putString("isGuest", "true")
                .commit();
    }

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of the first row the query gives in the app's database file, or null. */
    public static String value(String sql) {
        try {
            Structure structure = new Structure(RuntimeEnvironment.getApplication());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(structure.getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try (Cursor cursor = db.rawQuery(sql, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                db.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the app's database as a library caller does and waits until the open is announced. */
    public static LocalDatabase openDatabase() {
        boolean[] opened = {false};
        try {
            LocalDatabase db = new LocalDatabase(new Structure(RuntimeEnvironment.getApplication()), new LocalDatabaseListener() {
                public void onDatabaseOpen() {
                    opened[0] = true;
                }

                public void onDatabaseClose() {
                }
            });
            db.open();
            waitFor(() -> opened[0]);
            return db;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app that handles the intent, as a device with a camera or file picker has one. */
    public static void installHandler(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.app";
        app.activityInfo.name = "com.example.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** FileProvider keeps its paths in a static cache, which would still hold an earlier test's folders. */
    public static void forgetFileProviderPaths() {
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** True once the sync screen's run has ended: its button then reads "Schließen". */
    public static boolean syncEnded(SyncActivity sync) {
        TextView button = sync.findViewById(R.id.btnSyncStop);
        return button != null && button.getText().toString().equals("Schließen");
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        try {
            Class<T> activityClass = (Class<T>) Class.forName(info.activityInfo.name);
            return Robolectric.buildActivity(activityClass, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's start: SplashActivity, its 1.5 s, then the activity its intent opens. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        return start(next);
    }

    /**
     * Follows the SyncActivity that the main screen started: runs it until its sync has ended,
     * closes it with its button and returns to the main screen once that has reloaded its grid.
     */
    public static void runStartedSync(ActivityController<MainActivity> caller) {
        waitFor(() -> shadowOf(caller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(caller.get()).getNextStartedActivity();
        Adapter before = ((GridView) caller.get().findViewById(R.id.gridViewDepartment)).getAdapter();
        caller.pause().stop();
        ActivityController<SyncActivity> sync = start(intent);
        waitFor(() -> syncEnded(sync.get()));
        sync.get().findViewById(R.id.btnSyncStop).performClick();
        sync.pause().stop().destroy();
        caller.restart().resume();
        waitFor(() -> ((GridView) caller.get().findViewById(R.id.gridViewDepartment)).getAdapter() != before);
    }
}
