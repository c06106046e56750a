/*
 * Robolectric tests for LocalDatabase against the demo schema. They cover finders with conditions,
 * LIKE patterns, condition groups, joins through relation paths and sorting; insert, save, wakeup,
 * delete and truncate; resolving related rows; refusing a newer database file; storing each field
 * type and reading it back; and the list and spinner adapters. Before each test the database is
 * opened through AppHost and seeded with two departments and four locations: Verwaltung (1) with
 * Sekretariat (1) and Besprechungsraum (2), and Küche (2) with Spülküche (3) and Kühlraum (4). The
 * counts and orders asserted below are derived from that seed.
 */
package de.garvetix.localdatabase;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import de.garvetix.demo.reinigung.AppHost;
import de.garvetix.demo.reinigung.Model.Category;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.Model.ReinigungResultTask;
import de.garvetix.demo.reinigung.R;
import de.garvetix.localdatabase.Helper.FileHelper;
import de.garvetix.localdatabase.Helper.ImageFileHelper;
import de.garvetix.localdatabase.Helper.InternalDatabaseHelper;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Structure.Structure;
import de.garvetix.localdatabase.ViewAdapter.LocalDatabaseListAdapter;
import de.garvetix.localdatabase.ViewAdapter.LocalDatabaseSpinnerAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Supplies the database file path and the schema version for the downgrade test.
     */
    private Structure structure;
    private LocalDatabase db;

    /**
     * The ids are set explicitly so that tests can fetch rows by the strings "1" to "4".
     */
    private static Department department(int id, String name) {
        Department department = new Department();
        department.setId(id);
        department.setName(name);
        return department;
    }

    private static Location location(int id, String name, Department department) {
        Location location = new Location();
        location.setId(id);
        location.setName(name);
        location.setDepartment(department);
        return location;
    }

    @Before
    public void openAndSeed() throws Exception {
        structure = new Structure(app);
        db = AppHost.openDatabase();
        Department verwaltung = department(1, "Verwaltung");
        Department kueche = department(2, "Küche");
        // The departments are inserted before the locations that refer to them.
        db.insert(verwaltung);
        db.insert(kueche);
        db.insert(location(1, "Sekretariat", verwaltung));
        db.insert(location(2, "Besprechungsraum", verwaltung));
        db.insert(location(3, "Spülküche", kueche));
        db.insert(location(4, "Kühlraum", kueche));
        AppHost.value(FieldSample.TABLE);
    }

    /**
     * Reduces the rows to their names so that the order can be compared as a list.
     */
    private static List<String> names(List<Location> locations) {
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            names.add(location.getName());
        }
        return names;
    }

    @Test
    public void findersFilterJoinGroupAndSort() {
        assertEquals(4, db.findList(Location.class).size());
        // a relation path joins the related table
        assertEquals(List.of("Kühlraum", "Spülküche"), names(db.findList(Location.class, new String[]{"department.name"},
                new String[]{"Küche"}, new int[][]{}, new String[]{}, new String[]{"name"}, new String[]{"ASC"})));
        // Department names sort DESC, so Verwaltung comes before Küche, and the names sort ASC
        // within each department.
        assertEquals(List.of("Besprechungsraum", "Sekretariat", "Kühlraum", "Spülküche"), names(db.findList(Location.class,
                new String[]{}, new String[]{}, new int[][]{}, new String[]{}, new String[]{"department.name", "name"}, new String[]{"DESC", "ASC"})));
        // (name S% OR name K%) AND department 2
        assertEquals(2, db.findList(Location.class, new String[]{"name", "name", "department"}, new String[]{"S%", "K%", "2"},
                new int[][]{{0, 1}, {2, -1}}, new String[]{"OR", "AND"}).size());
        // without groups one operator joins all conditions
        assertEquals(List.of("Sekretariat", "Kühlraum"), names(db.findList(Location.class, new String[]{"name", "name"},
                new String[]{"Sekretariat", "Kühlraum"}, new int[][]{}, new String[]{"OR"}, new String[]{"id"}, new String[]{"ASC"})));
        assertEquals("Spülküche", db.findSingle(Location.class, "3").getName());
        // A query that matches no row returns null rather than throwing.
        assertNull(db.findSingle(Location.class, new String[]{"name"}, new String[]{"Keller"}));
        // Department 1 holds Sekretariat and Besprechungsraum, hence 2.
        assertEquals(2, db.count(Location.class, new String[]{"department"}, new String[]{"1"}));
    }

    @Test
    public void persistenceInsertsSavesWakesUpDeletesAndTruncates() {
        Category category = new Category();
        category.setName("Staub");
        category.setSort(1);
        // Saving an object without an id inserts it and assigns the id that the next line reads.
        db.save(category);
        Integer id = category.getId();
        assertEquals("Staub", db.findSingle(Category.class, String.valueOf(id)).getName());

        category.setName("Fett");
        // A second save of the same object updates its row; the count stays at 1.
        db.save(category);
        assertEquals(1, db.findList(Category.class).size());

        Category reloaded = new Category();
        reloaded.setId(id);
        // wakeup fills an object that carries only an id from its stored row.
        db.wakeup(reloaded);
        assertEquals("Fett", reloaded.getName());
        assertEquals(1, reloaded.getSort());

        db.delete(reloaded);
        assertEquals(0, db.findList(Category.class).size());

        // truncate empties one table only; the two departments survive.
        db.truncate(Location.class);
        assertEquals(0, db.findList(Location.class).size());
        assertEquals(2, db.findList(Department.class).size());
    }

    @Test
    public void activeRecordResolvesRelatedRows() {
        Location sekretariat = db.findSingle(Location.class, "1");
        assertEquals("Verwaltung", sekretariat.getDepartment().getName());
        // the same row loaded twice is one key of a hash set
        assertEquals(1, new HashSet<>(Arrays.asList(sekretariat, db.findSingle(Location.class, "1"))).size());

        ReinigungResult result = new ReinigungResult();
        result.setLocation(sekretariat);
        // The result is saved first so that it has an id the tasks can point to.
        db.save(result);
        for (String name : new String[]{"Boden", "Fenster"}) {
            ReinigungResultTask task = new ReinigungResultTask();
            task.setName(name);
            task.setResult(true);
            task.setReinigungResult(result);
            db.save(task);
        }
        ReinigungResult loaded = db.findSingle(ReinigungResult.class, String.valueOf(result.getId()));
        // The loaded result collects the two tasks that reference it.
        assertEquals(2, loaded.getTaskResults().size());
        assertEquals("Sekretariat", loaded.getLocation().getName());
        assertEquals(loaded.getId(), db.findList(ReinigungResultTask.class).get(0).getReinigungResult().getId());
        // A relation that was never set reads back as null.
        assertNull(db.findList(ReinigungResultTask.class).get(0).getReinigungTaskLink());

        FieldSample sample = new FieldSample();
        sample.location = db.findSingle(Location.class, "4");
        db.save(sample);
        FieldSample linked = db.findSingle(FieldSample.class, String.valueOf(sample.getId()));
        assertEquals("Kühlraum", linked.relatedLocation().getName());
        // countLocations applies the given conditions on top of the link: none gives 1, and name
        // "Keller" gives 0.
        assertEquals(1, linked.countLocations(new String[]{}, new String[]{}));
        assertEquals(0, linked.countLocations(new String[]{"name"}, new String[]{"Keller"}));

        // an empty relation column resolves to nothing
        FieldSample empty = new FieldSample();
        db.save(empty);
        assertNull(db.findSingle(FieldSample.class, String.valueOf(empty.getId())).relatedLocation());
    }

    @Test
    public void databaseNewerThanTheAppIsRefused() {
        // The open connection is closed so the file can be reopened directly and its version
        // changed.
        db.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(structure.getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With structure version 1, the file is set to 2. The expected text is the one
        // SQLiteOpenHelper's default onDowngrade throws.
        file.setVersion(structure.getVersion() + 1);
        file.close();
        try {
            new InternalDatabaseHelper(structure).getWritableDatabase();
            fail("a newer database file was opened");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage().startsWith("Can't downgrade database from version 2 to 1"));
        }
    }

    @Test
    public void fieldTypesStoreAndReadBack() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field first, so the time is exactly midnight with no milliseconds
        // and compares equal after the round trip.
        day.clear();
        day.set(2026, Calendar.MARCH, 14);
        FieldSample sample = new FieldSample();
        sample.count = 7;
        sample.label = "Probe";
        sample.amount = 2.5;
        sample.done = true;
        sample.at = day.getTime();
        sample.data = new byte[]{1, 2, 3};
        sample.document = new FileHelper("/data/doc.pdf", FileHelper.INIT_FILE);
        sample.photo = new ImageFileHelper("/data/photo.jpg", FileHelper.INIT_FILE);
        sample.location = db.findSingle(Location.class, "2");
        db.save(sample);
        FieldSample other = new FieldSample();
        other.done = false;
        // other is saved right after sample; the query below pairs it with sample through b.id =
        // a.id + 1.
        db.save(other);

        // Stored forms: the boolean as 1 or 0, the date as epoch milliseconds, the file helpers as
        // their paths, and the relation as location_id 2.
        assertEquals("7|Probe|2.5|1|" + day.getTimeInMillis() + "|/data/doc.pdf|/data/photo.jpg|2|0",
                AppHost.value("SELECT a.count || '|' || a.label || '|' || a.amount || '|' || a.done || '|' || a.at || '|' || a.document"
                        + " || '|' || a.photo || '|' || a.location_id || '|' || b.done FROM field_sample a, field_sample b WHERE b.id = a.id + 1"));
        // A date that was never set is stored as SQL NULL.
        assertNull(AppHost.value("SELECT at FROM field_sample WHERE id = " + other.getId()));

        FieldSample loaded = db.findSingle(FieldSample.class, String.valueOf(sample.getId()));
        assertEquals(Integer.valueOf(7), loaded.count);
        assertEquals("Probe", loaded.label);
        assertEquals(Double.valueOf(2.5), loaded.amount);
        assertTrue(loaded.done);
        assertEquals(day.getTime(), loaded.at);
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.data);
        assertEquals("/data/doc.pdf", loaded.document.getFile().getPath());
        assertEquals("/data/photo.jpg", loaded.photo.getFile().getPath());
        // findSingle leaves the location field null although location_id is 2; the relation is
        // reached through relatedLocation, as in activeRecordResolvesRelatedRows.
        assertNull(loaded.location);
        assertFalse(db.findSingle(FieldSample.class, String.valueOf(other.getId())).done);

        // wakeup reads REAL and BLOB columns back as findList does
        FieldSample woken = new FieldSample();
        woken.setId(sample.getId());
        db.wakeup(woken);
        assertEquals(Double.valueOf(2.5), woken.amount);
        assertArrayEquals(new byte[]{1, 2, 3}, woken.data);

        // a date typed as the device shows it finds the stored day
        String typed = android.text.format.DateFormat.getDateFormat(app).format(day.getTime());
        // getConditionValue parses text in the device's date format into the epoch-milliseconds
        // string that is stored.
        String condition = Model.getFieldMap(FieldSample.class).get("at").getConditionValue(typed, app);
        assertEquals(String.valueOf(day.getTimeInMillis()), condition);
        assertEquals(1, db.findList(FieldSample.class, new String[]{"at"}, new String[]{condition}).size());
        // Text that cannot be parsed becomes "0".
        assertEquals("0", Model.getFieldMap(FieldSample.class).get("at").getConditionValue("kein Datum", app));
    }

    /**
     * getItemView renders real rows; list_empty with textViewListEmpty is the layout for the
     * placeholder row.
     */
    private static class LocationListAdapter extends LocalDatabaseListAdapter<Location> {
        LocationListAdapter(LocalDatabase database) {
            super(RuntimeEnvironment.getApplication(), database, Location.class, R.layout.list_empty, R.id.textViewListEmpty);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(getContext());
            view.setText(getItem(position).getName());
            return view;
        }

        /**
         * A placeholder row is found by its text view id; otherwise the item view is itself the
         * TextView.
         */
        String shown(int position) {
            View view = getView(position, null, new FrameLayout(getContext()));
            TextView text = view.findViewById(R.id.textViewListEmpty);
            return (text != null ? text : (TextView) view).getText().toString();
        }
    }

    @Test
    public void listAdapterMergesBaseConditionAndShowsPlaceholders() {
        LocationListAdapter adapter = new LocationListAdapter(db);
        // The base condition and sorting stay in force under every later load.
        adapter.setBaseCondition(new String[]{"department"}, new String[]{"2"});
        adapter.setBaseSorting(new String[]{"name"}, new String[]{"DESC"});
        adapter.load();
        assertEquals(2, adapter.getCount());
        assertEquals("Spülküche", adapter.shown(0));
        assertEquals("Kühlraum", adapter.shown(1));

        // K% combined with department 2 leaves only Kühlraum.
        adapter.load(new String[]{"name"}, new String[]{"K%"});
        assertEquals(1, adapter.getCount());
        assertEquals("Kühlraum", adapter.shown(0));

        // (K% OR S%) within department 2 gives Spülküche and Kühlraum.
        adapter.load(new String[]{"name", "name"}, new String[]{"K%", "S%"}, new int[][]{{0, 1}}, new String[]{"OR"});
        assertEquals(2, adapter.getCount());

        // Sekretariat belongs to department 1, so the base condition excludes it. The adapter then
        // holds one null item, which renders the search-specific placeholder.
        adapter.load(new String[]{"name"}, new String[]{"Sekretariat"});
        assertEquals(1, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals("Zu Ihrer Suchanfrage wurden keine Ergebnisse gefunden.", adapter.shown(0));

        db.truncate(Location.class);
        adapter.load();
        // isEmpty is true here, yet position 0 still renders the "no entries" placeholder, whose
        // text differs from the no-search-results one.
        assertTrue(adapter.isEmpty());
        assertTrue(adapter.shown(0).startsWith("Es sind keine Einträge vorhanden."));
    }

    @Test
    public void spinnerAdapterShowsItemText() {
        FieldSample sample = new FieldSample();
        sample.label = "Erste Probe";
        db.save(sample);
        LocalDatabaseSpinnerAdapter<FieldSample> adapter = new LocalDatabaseSpinnerAdapter<>(app, db, FieldSample.class,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        adapter.load();
        View view = adapter.getView(0, null, new FrameLayout(app));
        // The spinner adapter's view shows the row's label in android.R.id.text1.
        assertEquals("Erste Probe", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
    }
}
