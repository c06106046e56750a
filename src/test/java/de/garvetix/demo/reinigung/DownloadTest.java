/*
 * Runs the master-data download of SyncActivity under Robolectric against local HTTP servers, then
 * checks the screen texts and the row counts in the app's database. Before each test a
 * ReinigungApiStub is started and AppHost points the app's settings at its port, so every
 * SyncActivity built by startSync talks to it; stopServer stops it again. Tests that need other
 * answers start their own HttpServer through serverAnswering and repoint the settings. Each test
 * waits for AppHost.syncEnded before reading any TextView.
 */
package de.garvetix.demo.reinigung;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.stub.ReinigungApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes View.draw produce real pixels, which the tile colour check with
 * getPixel relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    /**
     * A fresh stub for each test; its port is what the settings point at until a test repoints
     * them.
     */
    private ReinigungApiStub server;

    @Before
    public void startServer() throws Exception {
        server = new ReinigungApiStub();
        // Done before any activity is built, so the sync that the test starts addresses this
        // server's port.
        AppHost.pointSettingsAt(server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume before returning. The action
     * extra selects the kind of sync, here always ACTION_DOWNLOAD.
     */
    static ActivityController<SyncActivity> startSync(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class).putExtra("action", action);
        return Robolectric.buildActivity(SyncActivity.class, intent).setup();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The table name is pasted into the SQL text, so only the fixed names the tests use belong
     * here. AppHost.value yields the count as a string, which is parsed to a long.
     */
    static long rows(String table) {
        return Long.parseLong(AppHost.value("SELECT COUNT(*) FROM " + table));
    }

    @Test
    public void downloadStoresMasterDataAndShowsCounts() {
        ActivityController<SyncActivity> sync = startSync(SyncActivity.ACTION_DOWNLOAD);
        SyncActivity activity = sync.get();
        assertEquals("Stammdaten auf mobiles Gerät herunterladen", activity.getSupportActionBar().getSubtitle().toString());
        // Reading the texts before the sync has ended would see them still changing.
        AppHost.waitFor(() -> AppHost.syncEnded(activity));

        assertEquals("Abgeschlossen.", text(activity, R.id.textViewLoginResult));
        // The counts 5, 3, 2 and 3 shown per list match the rows stored below, so each list was
        // stored in full.
        assertEquals("5 übertragen", text(activity, R.id.textViewReinigungCount));
        assertEquals("3 übertragen", text(activity, R.id.textViewDepartmentCount));
        assertEquals("2 übertragen", text(activity, R.id.textViewCategoryCount));
        assertEquals("3 übertragen", text(activity, R.id.textViewFragenCount));
        assertEquals("Synchronisierung beendet.", text(activity, R.id.textViewSyncStatus));
        assertEquals("Schließen", text(activity, R.id.btnSyncStop));
        assertEquals(5, rows("location"));
        assertEquals(3, rows("department"));
        assertEquals(2, rows("category"));
        assertEquals(3, rows("fragen"));
        assertEquals(1, rows("app_user"));

        // Once the sync has finished, the stop button reads 'Schließen' and closes the screen at
        // once. Compare backOrStopDuringARunningSyncAsksFirst, where the same button first asks.
        activity.findViewById(R.id.btnSyncStop).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void departmentsShowSortedAndOpenTheirLocations() {
        ActivityController<MainActivity> main = AppHost.launch();
        AppHost.runStartedSync(main);
        MainActivity activity = main.get();
        GridView grid = activity.findViewById(R.id.gridViewDepartment);
        // The grid fills after the sync. Three children means all three departments are laid out.
        AppHost.waitFor(() -> grid.getChildCount() == 3);

        // The names give the expected order of the tiles, and the colours are the ARGB values each
        // tile must show; both are paired with the tiles by index.
        String[] names = {"Küche", "Produktion", "Verwaltung"};
        int[] colours = {0xFFFFCC80, 0xFFA5D6A7, 0xFF90CAF9};
        for (int i = 0; i < 3; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) tile.findViewById(R.id.textView)).getText().toString());
            // Each tile is drawn into its own ARGB_8888 bitmap of the tile's size. The pixel read
            // sits 3 px in from the right edge at half height; a tile 200 px wide is sampled at
            // x=197.
            Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
            tile.draw(new Canvas(drawn));
            assertEquals(colours[i], drawn.getPixel(tile.getWidth() - 3, tile.getHeight() / 2));
            ImageView picture = tile.findViewById(R.id.photoView);
            assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        }

        // Position 2 is Verwaltung. The click swaps the grid for the location list, so the wait is
        // for listViewLocationOpen to exist before its rows are counted.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        AppHost.waitFor(() -> activity.findViewById(R.id.listViewLocationOpen) != null);
        ListView locations = activity.findViewById(R.id.listViewLocationOpen);
        // Verwaltung has two locations, expected in the order Besprechungsraum, Sekretariat.
        AppHost.waitFor(() -> locations.getChildCount() == 2);
        assertEquals("Verwaltung", activity.getTitle().toString());
        assertEquals("Angemeldet als: reinigung-anonym", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals("Besprechungsraum", ((Location) locations.getItemAtPosition(0)).getName());
        assertEquals("Sekretariat", ((Location) locations.getItemAtPosition(1)).getName());
        // The drawn row is checked as well as the adapter item, so the row binding is covered too.
        assertEquals("Sekretariat", ((TextView) locations.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // a tap on a location opens the complaint screen for it
        locations.performItemClick(locations.getChildAt(1), 1, 0);
        // Robolectric only records the started intent and starts no activity, so the test reads
        // the serialized Location extra straight from the intent.
        Intent complaint = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReinigungActivity2.class.getName(), complaint.getComponent().getClassName());
        assertEquals("Sekretariat", ((Location) complaint.getSerializableExtra("location")).getName());

        // back returns to the departments
        activity.onBackPressed();
        AppHost.waitFor(() -> activity.findViewById(R.id.gridViewDepartment) != null);
        assertEquals("Bereich wählen", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void refusedOrUnreachableLoginEndsTheChainWithTheDialog() throws Exception {
        // commit() writes at once, so the activity built next already reads the changed password.
        RuntimeEnvironment.getApplication().getSharedPreferences("reinigung_settings", 0).edit()
                .putString("api_password", "falsch").commit();
        SyncActivity refused = startSync(SyncActivity.ACTION_DOWNLOAD).get();
        AppHost.waitFor(() -> AppHost.syncEnded(refused));
        assertEquals("Abfragefehler.", text(refused, R.id.textViewLoginResult));
        assertEquals("", text(refused, R.id.textViewReinigungCount));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Es ist ein Verbindungsfehler"));
        // After the failed login no location row has been stored.
        assertEquals(0, rows("location"));

        int closedPort;
        // Binding port 0 on loopback and closing the socket right away leaves a port with no
        // listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AppHost.pointSettingsAt(closedPort);
        // The dialog count is taken before the second run, so the check below needs exactly one
        // new dialog for the unreachable case.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SyncActivity unreachable = startSync(SyncActivity.ACTION_DOWNLOAD).get();
        AppHost.waitFor(() -> AppHost.syncEnded(unreachable));
        assertEquals("Abfragefehler.", text(unreachable, R.id.textViewLoginResult));
        assertEquals("", text(unreachable, R.id.textViewReinigungCount));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** A server that accepts any login, answers the named list with status and body, and every other list with []. */
    private static HttpServer serverAnswering(String list, int status, String answer) throws Exception {
        // Port 0 lets the system pick a free port; callers read it back through getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean login = path.endsWith("login.php");
            // The login path is tested first, so it gets a session body with status 200 whatever
            // list is named. Paths are matched by suffix.
            byte[] body = (login ? "{\"session_id\":\"1\",\"session_name\":\"s\"}" : path.endsWith(list) ? answer : "[]")
                    .getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body, which is what
            // sendResponseHeaders expects.
            exchange.sendResponseHeaders(path.endsWith(list) ? status : 200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response. Without it the client would keep waiting for
            // more data.
            exchange.close();
        });
        http.start();
        return http;
    }

    @Test
    public void serverErrorsOnAListEndTheChainWithTheirTexts() throws Exception {
        // The two arrays pair by index: 401 and 403 yield the authentication text, 400 the
        // connection text, and 500 the generic text with the status in brackets.
        int[] statuses = {401, 403, 400, 500};
        String[] texts = {"Authentifizierungsfehler", "Authentifizierungsfehler", "Verbindungsfehler", "Unbekannter Abfragefehler (500)"};
        for (int i = 0; i < statuses.length; i++) {
            HttpServer http = serverAnswering("lokalitaet.php", statuses[i], "{\"code\":" + statuses[i] + ",\"error\":\"x\"}");
            try {
                AppHost.pointSettingsAt(http.getAddress().getPort());
                int dialogs = ShadowDialog.getShownDialogs().size();
                SyncActivity activity = startSync(SyncActivity.ACTION_DOWNLOAD).get();
                AppHost.waitFor(() -> AppHost.syncEnded(activity));
                // The error shows in the location count field, the first list downloaded. The
                // department field stays empty, which shows the chain stops at the failing list.
                assertEquals(texts[i], text(activity, R.id.textViewReinigungCount));
                assertEquals("", text(activity, R.id.textViewDepartmentCount));
                // A dialog is expected for 401, 403 and 400, but not for 500.
                assertEquals(statuses[i] != 500, ShadowDialog.getShownDialogs().size() > dialogs);
            } finally {
                // stop(0) stops without waiting for open exchanges, before the next status gets
                // its own server.
                http.stop(0);
            }
        }
    }

    /** Runs a download against a server that answers the named list with the body, and returns the sync screen. */
    private static SyncActivity downloadWith(String list, String answer) throws Exception {
        HttpServer http = serverAnswering(list, 200, answer);
        try {
            AppHost.pointSettingsAt(http.getAddress().getPort());
            SyncActivity activity = startSync(SyncActivity.ACTION_DOWNLOAD).get();
            // The end of the sync is awaited before the server is stopped in finally, so the whole
            // download runs against this server.
            AppHost.waitFor(() -> AppHost.syncEnded(activity));
            return activity;
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aListThatBreaksOffKeepsTheStoredRowsAndUnknownKeysAreSkipped() throws Exception {
        // The first run fills the tables from the ReinigungApiStub, so there are rows that the
        // broken run must keep.
        SyncActivity first = startSync(SyncActivity.ACTION_DOWNLOAD).get();
        AppHost.waitFor(() -> AppHost.syncEnded(first));
        assertEquals(5, rows("location"));

        // This body breaks off after a comma and is not complete JSON. It arrives with status 200,
        // so the text shows 'Unbekannter Abfragefehler (200)' and the five stored locations stay.
        SyncActivity broken = downloadWith("lokalitaet.php", "[{\"id\":9,\"name\":\"Lager\",\"check_bereiche_id\":1},");
        assertEquals("Unbekannter Abfragefehler (200)", text(broken, R.id.textViewReinigungCount));
        assertEquals(5, rows("location"));

        // serverAnswering answers every other list with [], so only the department list carries
        // data in this run.
        SyncActivity extra = downloadWith("bereiche.php", "[{\"id\":7,\"name\":\"Lager\",\"sort\":4,\"farbe\":\"#FFFFFF\"}]");
        assertEquals("1 übertragen", text(extra, R.id.textViewDepartmentCount));
        assertEquals("Lager", AppHost.value("SELECT name FROM department"));
    }

    @Test
    public void backOrStopDuringARunningSyncAsksFirst() throws Exception {
        // a server that takes the login and never answers keeps the sync running
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The socket is never accepted or read, but connections still queue in its backlog of 5,
        // so the login request hangs and the sync keeps running.
        AppHost.pointSettingsAt(silent.getLocalPort());
        SyncActivity activity = startSync(SyncActivity.ACTION_DOWNLOAD).get();
        // A login result text of any length shows that the sync is under way.
        AppHost.waitFor(() -> activity.findViewById(R.id.textViewLoginResult) != null
                && text(activity, R.id.textViewLoginResult).length() > 0);
        // secureActivityExit refuses to exit while the sync is still running.
        assertFalse(activity.secureActivityExit(null));

        activity.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(question).getMessage().toString().startsWith("Der Synchronisierungsvorgang ist noch nicht abgeschlossen"));
        assertFalse(activity.isFinishing());
        // The negative answer keeps the screen open. The main looper is idled so any posted work
        // has run before the check.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnSyncStop).performClick();
        // Confirming the question at the stop button cancels the sync, sets the abort status and
        // finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Synchronisierung abgebrochen.", text(activity, R.id.textViewSyncStatus));
        assertTrue(activity.isFinishing());
        // Closed only at the end, so the hanging connection lasts through every step of the test.
        silent.close();
    }
}
