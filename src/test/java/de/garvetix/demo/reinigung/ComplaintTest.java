/*
 * Robolectric tests for recording complaints and uploading them. Before each test the app is
 * launched against a local ReinigungApiStub, and the first sync fills the department grid. The
 * tests then drive the main screen, the complaint screen, the result list and the sync screen,
 * mostly by clicking their views. The app's SQLite tables are checked through AppHost.value, and
 * the server's received tickets are checked as well. Work that finishes in the background is
 * awaited with AppHost.waitFor, which keeps running the main looper.
 */
package de.garvetix.demo.reinigung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import de.garvetix.demo.reinigung.stub.ReinigungApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest {
    /**
     * A new server per test, so the tickets it records belong to this test alone.
     */
    private ReinigungApiStub server;
    /**
     * Kept for the whole test; the helpers pause it while another screen runs and restart it
     * afterwards.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startApp() throws Exception {
        // Done before anything in this run builds a FileProvider Uri; otherwise the photo path
        // could point into an earlier test's folders.
        AppHost.forgetFileProviderPaths();
        server = new ReinigungApiStub();
        // Written before the launch, so the first sync already goes to this server's port.
        AppHost.pointSettingsAt(server.getPort());
        main = AppHost.launch();
        // Waits out the sync that the launch starts and the grid reload after it, so the
        // departments exist when the tests click them.
        AppHost.runStartedSync(main);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Replaces the guest settings from pointSettingsAt with a named login. Uploads need this
     * because the result list refuses guests.
     */
    private void logInAs(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE).edit()
                .putString("isGuest", "false").putString("api_username", user).putString("api_password", password).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the department and then the location, and opens the complaint screen that tap starts. */
    private ActivityController<ReinigungActivity2> openComplaint(int department, int location) {
        if (main.get().findViewById(R.id.gridViewDepartment) == null) {
            // back from the location list of the last complaint
            main.get().onBackPressed();
            AppHost.waitFor(() -> main.get().findViewById(R.id.gridViewDepartment) != null);
        }
        GridView grid = main.get().findViewById(R.id.gridViewDepartment);
        // The server's data gives three departments; clicking before all three are laid out would
        // hit a missing child.
        AppHost.waitFor(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(department), department, 0);
        AppHost.waitFor(() -> main.get().findViewById(R.id.listViewLocationOpen) != null
                && ((ListView) main.get().findViewById(R.id.listViewLocationOpen)).getChildCount() > 0);
        ListView locations = main.get().findViewById(R.id.listViewLocationOpen);
        locations.performItemClick(locations.getChildAt(location), location, 0);
        // The location click only records the start request, and the test builds the complaint
        // screen itself from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as when another screen covers it; record restarts it once the
        // complaint screen is gone.
        main.pause().stop();
        ActivityController<ReinigungActivity2> complaint = AppHost.start(intent);
        AppHost.waitFor(() -> ((RadioGroup) complaint.get().findViewById(R.id.radioGroupCategory)) != null);
        return complaint;
    }

    /** Picks the category, ticks the questions, writes the remark, saves and confirms. */
    private void record(ActivityController<ReinigungActivity2> complaint, int category, int[] ticked, String remark) {
        ReinigungActivity2 activity = complaint.get();
        RadioGroup categories = activity.findViewById(R.id.radioGroupCategory);
        ((RadioButton) categories.getChildAt(category)).setChecked(true);
        ViewGroup questions = activity.findViewById(R.id.checkboxGroup);
        for (int question : ticked) {
            ((CheckBox) questions.getChildAt(question)).setChecked(true);
        }
        ((EditText) activity.findViewById(R.id.editTextRemark)).setText(remark);
        activity.findViewById(R.id.fab).performClick();
        // Saving opens a dialog whose message confirms the stored result; its positive button is
        // what finishes the screen.
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ihre Beanstandung wurde erfolgreich angelegt", shadowOf(saved).getMessage().toString());
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        complaint.pause().stop().destroy();
        // Restarting main lets it recount the results that have not been sent yet.
        main.restart().resume();
        // back on the main screen the bell counts the unsynced results
        String unsynced = AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE synced = 0");
        // The expected count comes from the table, not a fixed number, so record works after any
        // number of earlier records; the bell may update only after the resume.
        AppHost.waitFor(() -> unsynced.equals(badge()));
    }

    private String badge() {
        // The bell icon is a LayerDrawable whose ic_badge layer is the BadgeDrawable; its count
        // string is the number shown, and "0" draws nothing.
        LayerDrawable icon = (LayerDrawable) bell().getIcon();
        return ((BadgeDrawable) icon.findDrawableByLayerId(R.id.ic_badge)).getCount();
    }

    private MenuItem bell() {
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_notifications);
    }

    /** A camera app is there; it writes its photo into the file that the app hands it. */
    private static File takePhoto(ReinigungActivity2 activity) throws Exception {
        // Registers a handler for the capture intent, so the upload button can resolve a camera.
        AppHost.installHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        activity.findViewById(R.id.uploadBtn).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri must carry the app's own FileProvider authority rather than a file path.
        assertEquals("de.garvetix.demo.reinigung", ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The app creates the target file before the camera starts, and exactly one must be there.
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        // Writes a 40 by 30 blue JPEG into that file, as the camera would.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK for the capture request makes the screen load the file into its preview.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return files[0];
    }

    @Test
    public void complaintWithPhotoIsStoredWithItsTasks() throws Exception {
        // In the server's data, department 2, location 1 is Sekretariat, with two categories and
        // three questions.
        ActivityController<ReinigungActivity2> complaint = openComplaint(2, 1);
        ReinigungActivity2 activity = complaint.get();
        assertEquals("Sekretariat", activity.getTitle().toString());
        RadioGroup categories = activity.findViewById(R.id.radioGroupCategory);
        assertEquals(2, categories.getChildCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.checkboxGroup)).getChildCount());

        File photo = takePhoto(activity);
        ImageView preview = activity.findViewById(R.id.imageTaken);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // a tap on the preview offers to remove it
        preview.performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aufnahme entfernen", shadowOf(remove).getTitle().toString());
        // The negative answer keeps the photo, so the preview stays visible.
        remove.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Category 1 with questions 0 and 2 ticked; the task check below therefore reads 1, 0, 1
        // in question order.
        record(complaint, 1, new int[]{0, 2}, "Boden nass");
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result"));
        // The columns are joined with '|': location id 1, the names of location, department and
        // category, the remark, the writer "Gast" for a guest, synced 0 and the photo's full path.
        assertEquals("1|Sekretariat|Verwaltung|Reinigung nicht durchgeführt|Boden nass|Gast|0|" + photo.getAbsolutePath(),
                AppHost.value("SELECT reinigung_id || '|' || lokalitaet || '|' || bereich || '|' || kategorie || '|' || freitext"
                        + " || '|' || erfasser || '|' || synced || '|' || bild FROM reinigung_result"));
        // The screen's opening time must be earlier than the save time, and a capture time must be
        // set.
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE date_start < date_fill AND erfasst_datetime > 0"));
        assertEquals("Boden gereinigt?:1,Oberflächen desinfiziert?:0,Abfall entsorgt?:1",
                AppHost.value("SELECT group_concat(t.name || ':' || t.result) FROM reinigung_result_task t"
                        + " JOIN reinigung_result r ON t.reinigung_result_id = r.id"));
    }

    @Test
    public void removedPhotoIsNotStored() throws Exception {
        ActivityController<ReinigungActivity2> complaint = openComplaint(0, 1);
        takePhoto(complaint.get());
        ImageView preview = complaint.get().findViewById(R.id.imageTaken);
        preview.performClick();
        // The positive answer removes the photo: the preview is hidden and bild is stored as NULL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, preview.getVisibility());
        record(complaint, 0, new int[]{}, "");
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE bild IS NULL"));
    }

    @Test
    public void savingWithoutCategoryAsksForOneAndStoresNothing() {
        ReinigungActivity2 activity = openComplaint(0, 0).get();
        // Saves with no category chosen; the screen must stay open and write no row.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Bitte wählen Sie eine Abweichung!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertEquals("0", AppHost.value("SELECT COUNT(*) FROM reinigung_result"));
    }

    @Test
    public void pickingACategoryNamedLikeAQuestionTicksNothing() {
        // Gives every category the text of the third question; matching by name would then tick
        // that question, and the check requires that none is ticked.
        AppHost.value("UPDATE category SET name = 'Abfall entsorgt?'");
        record(openComplaint(0, 0), 0, new int[]{}, "");
        assertEquals("0", AppHost.value("SELECT COUNT(*) FROM reinigung_result_task WHERE result = 1"));
    }

    @Test
    public void bellListsPendingResultsForDeletionAndRefusesGuests() {
        // With no results yet, the bell shows a toast and starts no screen.
        main.get().onOptionsItemSelected(bell());
        assertEquals("Keine Ergebnisse zum Übertragen vorhanden.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        record(openComplaint(1, 0), 0, new int[]{}, "");
        record(openComplaint(0, 0), 1, new int[]{1}, "Staub");
        // Two unsent results, so the bell reads "2".
        assertEquals("2", badge());

        main.get().onOptionsItemSelected(bell());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ReinigungResultActivity> results = AppHost.start(intent);
        ViewGroup cards = results.get().findViewById(R.id.parentBoxResult);
        // Two result cards plus the send button, which comes last.
        AppHost.waitFor(() -> cards.getChildCount() == 3);
        Button send = (Button) cards.getChildAt(2);
        assertEquals("Senden", send.getText().toString());

        send.performClick();
        // Still a guest, so sending is refused with a dialog and no sync starts.
        assertEquals("Bitte loggen Sie sich ein!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(results.get()).getNextStartedActivity());

        // delete the first card after confirming
        ViewGroup card = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0);
        ViewGroup head = (ViewGroup) card.getChildAt(0);
        // The second child of the card's head is its delete control.
        head.getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchten Sie ihre Beanstandung löschen", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, cards.getChildCount());
        // The deleted card was the first result; what remains is the "Staub" result with its three
        // task rows.
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result"));
        assertEquals("3", AppHost.value("SELECT COUNT(*) FROM reinigung_result_task"));
        assertEquals("Staub", AppHost.value("SELECT freitext FROM reinigung_result"));
        assertTrue(head.getChildAt(1) instanceof ImageButton);
    }

    private ActivityController<SyncActivity> openUpload() {
        main.get().onOptionsItemSelected(bell());
        ActivityController<ReinigungResultActivity> results = AppHost.start(shadowOf(main.get()).getNextStartedActivity());
        ViewGroup cards = results.get().findViewById(R.id.parentBoxResult);
        AppHost.waitFor(() -> cards.getChildCount() > 0);
        // The last child is the send button; clicking it finishes the list and starts SyncActivity
        // with the upload action.
        cards.getChildAt(cards.getChildCount() - 1).performClick();
        assertTrue(results.get().isFinishing());
        Intent upload = shadowOf(results.get()).getNextStartedActivity();
        assertEquals(SyncActivity.ACTION_UPLOAD, upload.getIntExtra("action", 0));
        return AppHost.start(upload);
    }

    private ActivityController<SyncActivity> sendFromResultList() {
        // The same as openUpload, but the helper returns only after the upload has ended.
        ActivityController<SyncActivity> sync = openUpload();
        AppHost.waitFor(() -> AppHost.syncEnded(sync.get()));
        return sync;
    }

    @Test
    public void uploadSendsResultsWithTheirTasksAndMarksThemSynced() throws Exception {
        ActivityController<ReinigungActivity2> complaint = openComplaint(0, 0);
        takePhoto(complaint.get());
        record(complaint, 0, new int[]{1}, "Fett");
        // a result without any question, as after a download that brought none
        AppHost.value("DELETE FROM fragen");
        // Recorded after the questions were deleted, so this result has no task rows.
        record(openComplaint(2, 1), 1, new int[]{}, "");
        // Logs in, so the upload is not refused as a guest.
        logInAs("pruefer", "sauber2026");

        SyncActivity sync = sendFromResultList().get();
        assertEquals("Synchronisierung beendet.", DownloadTest.text(sync, R.id.textViewSyncStatus));
        // Both results count as finished.
        assertEquals("2", DownloadTest.text(sync, R.id.textViewSyncCountFinished));

        List<JSONObject> tickets = server.getTickets();
        assertEquals(2, tickets.size());
        JSONObject first = tickets.get(0);
        assertEquals("Kühlraum", first.getString("lokalitaet"));
        assertEquals("Küche", first.getString("bereich"));
        assertEquals("Verschmutzung", first.getString("kategorie"));
        assertEquals("Fett", first.getString("freitext"));
        assertEquals("Gast", first.getString("erfasser"));
        // The JPEG photo arrives Base64-encoded as a PNG scaled to 640 pixels wide; bytes 1 to 3
        // of a PNG header spell "PNG".
        byte[] png = Base64.decode(first.getString("bild"), Base64.DEFAULT);
        assertEquals(640, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals("PNG", new String(png, 1, 3));
        // A result without a photo sends an empty string for bild.
        assertEquals("", tickets.get(1).getString("bild"));

        List<JSONObject> questions = server.getTicketQuestions();
        // Only the first result has tasks: three rows, each linked to main id 1.
        assertEquals(3, questions.size());
        for (JSONObject question : questions) {
            assertEquals(1, question.getInt("reinigung_main_id"));
        }
        // Question 1 was the one ticked for the "Fett" result.
        assertEquals(1, questions.get(1).getInt("result"));
        assertEquals("Oberflächen desinfiziert?", questions.get(1).getString("name"));

        // Both results are marked as sent and carry a sync time.
        assertEquals("2", AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE synced = 1 AND date_sync > 0"));
        // the location link survives the save
        assertNotNull(AppHost.value("SELECT reinigung_id FROM reinigung_result WHERE freitext = 'Fett' AND reinigung_id = 4"));
    }

    @Test
    public void refusedOrUnreachableUploadLeavesResultsUnsynced() throws Exception {
        record(openComplaint(0, 0), 0, new int[]{}, "");
        logInAs("pruefer", "falsch");
        SyncActivity refused = sendFromResultList().get();
        // A wrong password ends with an authentication error, and the upload check mark is still
        // shown.
        assertEquals("Authentifizierungsfehler", DownloadTest.text(refused, R.id.textViewSyncStatus));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.checkSyncUpload).getVisibility());

        // With the server stopped, the same upload cannot connect, and nothing reaches the server.
        server.stop();
        logInAs("pruefer", "sauber2026");
        SyncActivity unreachable = sendFromResultList().get();
        assertEquals("Verbindungsfehler", DownloadTest.text(unreachable, R.id.textViewSyncStatus));
        assertEquals(0, server.getTickets().size());
        // After both failures the result is still unsent.
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE synced = 0"));
    }

    @Test
    public void uploadStoppedDuringTheLoginSendsNothing() throws Exception {
        record(openComplaint(0, 0), 0, new int[]{}, "");
        // A loopback socket on a free port that accepts only where the test calls accept, so the
        // app's login request waits in the backlog.
        try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AppHost.pointSettingsAt(slow.getLocalPort());
            logInAs("pruefer", "sauber2026");
            SyncActivity sync = openUpload().get();
            // Stops only once the login is under way.
            AppHost.waitFor(() -> sync.findViewById(R.id.textViewSyncStatus) != null
                    && DownloadTest.text(sync, R.id.textViewSyncStatus).equals("Anmeldung am Server..."));
            sync.findViewById(R.id.btnSyncStop).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Synchronisierung wurde beendet.", DownloadTest.text(sync, R.id.textViewSyncStatus));

            // the server answers the login only after the stop
            try (Socket login = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(login.getInputStream()));
                // Reads the request's header lines up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                String session = "{\"session_id\":\"1\",\"session_name\":\"s\"}";
                // A minimal successful login with a session id, sent only after the stop.
                login.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + session.length() + "\r\n\r\n" + session).getBytes());
            }
            // Each accept waits at most 50 ms; twenty tries, with the looper run between them,
            // give the app about a second to send a result.
            slow.setSoTimeout(50);
            for (int i = 0; i < 20; i++) {
                idle();
                try (Socket upload = slow.accept()) {
                    // Any accepted connection here means an upload went out despite the stop.
                    fail("a result was sent after the stop");
                } catch (SocketTimeoutException expected) {
                }
            }
        }
        assertEquals("1", AppHost.value("SELECT COUNT(*) FROM reinigung_result WHERE synced = 0"));
    }
}
