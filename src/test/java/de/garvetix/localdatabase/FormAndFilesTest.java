/*
 * Robolectric tests for the local-database form and settings activities, the file and image
 * helpers, and the file-chooser and camera click listeners. CategoryForm and Settings are small
 * subclasses that supply the hooks their base activities call, and they raise flags such as filled
 * and opened from those hooks. Each test builds an activity, uses AppHost.waitFor to poll a flag
 * until the base class has done its work, and then checks the results through AppHost.value SQL
 * queries, Toast shadows or started intents. The @Before method registers the txt and jpg MIME
 * mappings that the helper and listener checks depend on.
 */
package de.garvetix.localdatabase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import de.garvetix.demo.reinigung.AppHost;
import de.garvetix.demo.reinigung.Model.Category;
import de.garvetix.localdatabase.Activity.BaseFormActivity;
import de.garvetix.localdatabase.Activity.PreferenceDatabaseActivity;
import de.garvetix.localdatabase.Helper.FileHelper;
import de.garvetix.localdatabase.Helper.ImageFileHelper;
import de.garvetix.localdatabase.ViewListener.CameraClickListener;
import de.garvetix.localdatabase.ViewListener.ChooseFileClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormAndFilesTest {

    /** A caller's form for categories: name, sort and a spinner that must have a selection. */
    public static class CategoryForm extends BaseFormActivity<Category> {
        EditText name;
        EditText sort;
        Spinner spinner;
        /**
         * Set by onFillView; the tests wait on it before they read the mode or the fields, because
         * they do not assume the view is filled when setup() returns.
         */
        boolean filled;
        /**
         * Receives the object passed to onSave, and stays null for as long as validation refuses
         * the input.
         */
        Category saved;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            name = new EditText(this);
            sort = new EditText(this);
            spinner = new Spinner(this);
            layout.addView(name);
            layout.addView(sort);
            layout.addView(spinner);
            setContentView(layout);
        }

        /**
         * Supplies the empty Category the form edits when no "object" extra is given, which is the
         * MODE_NEW case in the test.
         */
        protected Category _constructObject() {
            return new Category();
        }

        protected void onFillView(Category object) {
            name.setText(object.getName());
            // Writes the sort as a decimal string so that onFillModel's parseInt can read it back.
            sort.setText(String.valueOf(object.getSort()));
            filled = true;
        }

        protected void onFillModel(Category object) {
            object.setName(name.getText().toString());
            // Integer.parseInt throws NumberFormatException on text like "1.5"; trim() lets
            // surrounding blanks through, so " 7 " parses as 7.
            object.setSort(Integer.parseInt(sort.getText().toString().trim()));
        }

        protected void onSave(Category object) {
            saved = object;
        }

        /**
         * The checks run in this order, and the test shows that only the first failing message
         * reaches the toast: an empty name wins over a bad sort. A negative number such as "-3"
         * passes checkInt, and a spinner without an adapter has no selection, so checkSpinner
         * fails.
         */
        protected void onValidate(Category object) {
            checkEditText(name, "Bitte einen Namen eingeben.");
            checkInt(sort, "Die Sortierung muss eine Zahl sein.");
            checkSpinner(spinner, "Bitte eine Gruppe wählen.");
        }

        protected void onDelete(Category object) {
        }
    }

    @Before
    public void mimeTypes() {
        // Without these mappings the "txt" and "jpg" lookups in the helper and chooser tests would
        // find no MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    /**
     * A PopupMenu is created only to obtain a Menu that the activity's onCreateOptionsMenu can
     * fill. The save item's title depends on the mode: "Anlegen" for a new object and "Speichern"
     * for an edit.
     */
    private static String menuTitle(Activity form) {
        PopupMenu popup = new PopupMenu(form, form.getWindow().getDecorView());
        form.onCreateOptionsMenu(popup.getMenu());
        return popup.getMenu().findItem(R.id.actionSave).getTitle().toString();
    }

    @Test
    public void formCreatesThenEditsAModelAndRefusesInvalidInput() {
        // setup() drives the activity through create, start and resume; the fill may still be
        // pending afterwards, so the next line waits for it.
        CategoryForm form = Robolectric.buildActivity(CategoryForm.class).setup().get();
        AppHost.waitFor(() -> form.filled);
        assertEquals(BaseFormActivity.MODE_NEW, form.getMode());
        assertEquals("Anlegen", menuTitle(form));

        // invalid: no name, no number, nothing to pick; the first message shows and nothing is saved
        form.sort.setText("1.5");
        // The handler returns true for the save item even when validation stops the save.
        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave)));
        assertEquals("Bitte einen Namen eingeben.", ShadowToast.getTextOfLatestToast());
        form.name.setText("Staub");
        form.sort.setText("-3");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        assertEquals("Bitte eine Gruppe wählen.", ShadowToast.getTextOfLatestToast());
        assertNull(form.saved);
        // A count of 0 shows that the base activity writes the category table itself, and that
        // nothing was written while validation failed.
        assertEquals("0", AppHost.value("SELECT COUNT(*) FROM category"));

        // One entry gives the spinner a selection at position 0, which satisfies checkSpinner.
        form.spinner.setAdapter(new ArrayAdapter<>(form, android.R.layout.simple_spinner_item, new String[]{"Boden"}));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        // After the save, form.saved carries the database id, and that row holds the name with the
        // sort of -3.
        assertEquals("Staub|-3", AppHost.value("SELECT name || '|' || sort FROM category WHERE id = " + form.saved.getId()));

        // Passing the saved Category as the "object" extra makes the new activity open in
        // MODE_EDIT and fill its fields from that object.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CategoryForm.class).putExtra("object", form.saved);
        CategoryForm editor = Robolectric.buildActivity(CategoryForm.class, edit).setup().get();
        AppHost.waitFor(() -> editor.filled);
        assertEquals(BaseFormActivity.MODE_EDIT, editor.getMode());
        assertEquals("Speichern", menuTitle(editor));
        assertEquals("Staub", editor.name.getText().toString());
        editor.name.setText("Fett");
        // The editor is a fresh activity whose spinner again has no adapter, so one is set before
        // saving.
        editor.spinner.setAdapter(new ArrayAdapter<>(editor, android.R.layout.simple_spinner_item, new String[]{"Boden"}));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        // One row carrying the new name shows that the edit updated the existing row instead of
        // inserting a second one.
        assertEquals("1|Fett", AppHost.value("SELECT COUNT(*) || '|' || name FROM category"));
    }

    /**
     * Declares no preferences; the test writes the values straight into SharedPreferences instead.
     */
    public static class EmptySettingsFragment extends PreferenceFragment {
    }

    /** A caller's settings screen for two values of the SharedPreferences "test_settings". */
    public static class Settings extends PreferenceDatabaseActivity {
        /**
         * Set by onDatabaseOpen; the test waits on it before stopping the activity, and clears it
         * so it can wait again after the restart.
         */
        boolean opened;

        public PreferenceFragment setupFragment() {
            return new EmptySettingsFragment();
        }

        /**
         * Names the SharedPreferences file whose keys are copied; it must match the name the test
         * writes to.
         */
        public String getPreferenceCategoryName() {
            return "test_settings";
        }

        /**
         * Only these keys are read from that file into the preference table.
         */
        public List<String> getVariables() {
            return Arrays.asList("server", "user");
        }

        @Override
        public void onDatabaseOpen() {
            opened = true;
        }
    }

    @Test
    public void settingsAreStoredAsPreferenceRowsOnStop() {
        // Mode 0 is Context.MODE_PRIVATE, and commit() writes synchronously, so the values are in
        // place before the activity starts.
        SharedPreferences values = RuntimeEnvironment.getApplication().getSharedPreferences("test_settings", 0);
        values.edit().putString("server", "127.0.0.1").putString("user", "pruefer").commit();
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        assertEquals("Einstellungen", settings.get().getSupportActionBar().getSubtitle().toString());
        AppHost.waitFor(() -> settings.get().opened);
        // The rows are checked right after pause and stop, which shows the stop path stores them.
        settings.pause().stop();
        assertEquals("server=127.0.0.1,user=pruefer", AppHost.value("SELECT group_concat(name || '=' || value) FROM preference"));

        values.edit().putString("user", "gast").commit();
        // Without this reset, the waitFor below would return at once on the flag left over from
        // the first open.
        settings.get().opened = false;
        settings.restart();
        AppHost.waitFor(() -> settings.get().opened);
        settings.stop();
        // Still exactly two pairs, with user now "gast", so the stop overwrote the existing rows
        // instead of adding new ones.
        assertEquals("server=127.0.0.1,user=gast", AppHost.value("SELECT group_concat(name || '=' || value) FROM preference"));
    }

    @Test
    public void fileHelperWritesTempFileAndPersistsIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs");
        // INIT_TEMP makes the helper create a temp file in dir at construction; the test checks
        // that it exists and that its name starts with "FILE_".
        FileHelper helper = new FileHelper(dir, FileHelper.INIT_TEMP, null, "txt");
        File temp = helper.getTempFile();
        assertTrue(temp.getName().startsWith("FILE_") && temp.exists());
        // a stream whose available() counts only its first part, as a network stream may
        helper.readFromStream(new SequenceInputStream(new ByteArrayInputStream("Hal".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream("lo".getBytes(StandardCharsets.UTF_8))), FileHelper.INIT_TEMP);
        // The MIME type comes from the "txt" extension through the mapping registered in @Before.
        assertEquals("text/plain", helper.getMimeType(FileHelper.INIT_TEMP));

        helper.persist(dir, "bericht", "txt");
        // All 5 bytes of "Hallo" arrive, even though the stream's available() reports only the 3
        // bytes of "Hal".
        assertEquals("Hallo", new String(Files.readAllBytes(helper.getFile().toPath()), StandardCharsets.UTF_8));
        assertEquals("bericht.txt", helper.getFile().getName());
        // persist copies into dir/bericht.txt and removes the temp file.
        assertFalse(temp.exists());
        // An extension with no MIME mapping yields null; INIT_FILE treats the string as the path
        // of an existing file.
        assertNull(new FileHelper("/data/x.unbekannt", FileHelper.INIT_FILE).getMimeType(FileHelper.INIT_FILE));
    }

    @Test
    public void imageFileHelperMakesPreviewsAndPersistsAsJpeg() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bilder");
        ImageFileHelper helper = new ImageFileHelper();
        File temp = helper.createTempFile(dir);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The temp file is filled with PNG data, so the preview decodes whatever image format the
        // file holds, not only JPEG.
        try (FileOutputStream out = new FileOutputStream(temp)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Asking for 50×50 returns the 200×100 image halved to 100×50: the 2:1 aspect ratio is
        // kept, and neither side falls below the requested 50.
        Bitmap preview = helper.getTempFilePreview(50, 50);
        assertEquals(100, preview.getWidth());
        assertEquals(50, preview.getHeight());

        helper.persist(dir);
        File stored = helper.getFile();
        assertTrue(stored.getName().startsWith("KAMERA_") && stored.getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(200, bounds.outWidth);
        // With 0×0 requested, the preview keeps the full width of 200.
        assertEquals(200, helper.getFilePreview(0, 0).getWidth());
    }

    @Test
    public void cameraAndChooserListenersStartTheirIntents() {
        AppHost.forgetFileProviderPaths();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChooseFileClickListener chooser = new ChooseFileClickListener(activity, new FileHelper());
        // No activity handles ACTION_GET_CONTENT yet, so the listener shows a toast and starts
        // nothing.
        chooser.onClick(null);
        assertEquals("Dateiauswahl nicht verfügbar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a handler for GET_CONTENT with image/jpeg is installed, the chooser starts it for a
        // result.
        AppHost.installHandler(new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"));
        FileHelper chosen = new FileHelper();
        // setFile swaps in the helper that the listener prepares; a .jpg temp file is created
        // before the pick, matching the jpeg type through the jpg mapping.
        chooser.setFile(chosen);
        chooser.onClick(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/jpeg", pick.getType());
        assertTrue(chosen.getTempFile().getName().endsWith(".jpg") && chosen.getTempFile().exists());

        AppHost.installHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ImageFileHelper photo = new ImageFileHelper();
        // The listener builds the EXTRA_OUTPUT URI from the authority passed here plus "/temp/"
        // and the helper's temp file name, so the camera writes into that temp file.
        new CameraClickListener(activity, "de.garvetix.demo.reinigung", photo).onClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // REQUEST_CODE is the code the capture intent is started with, which lets the result be
        // told apart.
        assertEquals(CameraClickListener.REQUEST_CODE, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://de.garvetix.demo.reinigung/temp/" + photo.getTempFile().getName(), output.toString());
    }
}
