package de.garvetix.localdatabase.Helper;

import android.database.sqlite.SQLiteDatabase;

import de.garvetix.localdatabase.Structure.Structure;

/**
 * InternalDatabaseHelper ist ein Helfer, der zum Verwalten einer Datenbank beim Erzeugen und Aktualisieren verwendet wird.
 * Ähnlich zu #SQLiteOpenHelper wird ein Objekt von diesem Typ instanziert und die Methode #getWritableDatabase oder
 * #getReadableDatabase genutzt, um eine Datenbank eröffnen zu können. Diese Methoden sind erst erfolgreich, wenn keine Fehler beim
 * Erzeugen oder Upgrading der Datenbank vorgefallen sind.
 *
 * Daher sollte unbedingt nur der Verweis auf die Instanzierung dieser Klasse genutzt, also nicht das
 * in #getReadableDatabase oder #getWritableDatabase zurückgegebene Objekt gespeichert werden.
 */
public class InternalDatabaseHelper extends DatabaseHelper {
    /**
     * Database file, context and version all come from Structure, so Structure must give a version
     * of at least 1.
     */
    private Structure structure;
    private DatabaseHelperListener listener;

    public InternalDatabaseHelper(Structure structure)
    {
        super(structure.getContext(), structure.getDatabaseFile(), structure.getVersion());
        this.structure = structure;
    }

    /**
     * Without this constructor the listener is null when it reaches Structure.
     */
    public InternalDatabaseHelper(Structure structure, DatabaseHelperListener listener)
    {
        this(structure);

        this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        structure.initializeDatabase(db, listener);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new version numbers are not passed on; Structure decides on its own how to
        // upgrade.
        structure.upgradeDatabase(db, listener);
    }
}
