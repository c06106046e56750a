/*
 * Ties a LocalDatabase to the activity's lifecycle. onCreate builds a Structure from the activity,
 * onStart opens the database while auto-open is on, and onStop closes it while auto-close is on.
 * openDatabase creates and opens a new LocalDatabase only when the structure's storage method is
 * "internal", and returns false otherwise. A granted result for permission request code 1 also
 * calls openDatabase. Subclasses reach the instance through getLocalDatabase, which returns null
 * until an open has succeeded.
 */
package de.garvetix.localdatabase.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import de.garvetix.baseapp.Activity.BaseActivity;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.LocalDatabaseListener;
import de.garvetix.localdatabase.Structure.Structure;

public abstract class BaseDatabaseActivity extends BaseActivity implements LocalDatabaseListener {

    /**
     * Both flags default to true; subclasses may clear them in onCreate, before onStart and onStop
     * read them.
     */
    private boolean autoOpenDatabase = true;
    private boolean autoCloseDatabase = true;

    private Structure structure;
    private LocalDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            structure = new Structure(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected LocalDatabase getLocalDatabase(){
        return database;
    }

    public void autoOpenDatabase(boolean auto)
    {
        autoOpenDatabase = auto;
    }

    public void autoCloseDatabase(boolean auto)
    {
        autoCloseDatabase = auto;
    }

    public boolean openDatabase() {
        if(structure.getStorageMethod().equals("internal")) {
            // Each call builds a fresh LocalDatabase and passes this activity as the second
            // argument.
            database = new LocalDatabase(structure, this);
            database.open();
            return true;
        }

        return false;
    }

    public void closeDatabase()
    {
        // Does nothing if no database was ever opened or it is already closed, so calling it twice
        // has no effect.
        if(database != null && database.isOpen()) database.close();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(autoOpenDatabase) openDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted permission request delivers an empty result array
        if(requestCode == 1 && grantResults.length > 0)
        {
            Log.d("debug", String.valueOf(grantResults[0]));
            // A granted permission goes through the same storage-method check as an automatic
            // open.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) this.openDatabase();
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(autoCloseDatabase) this.closeDatabase();
    }
}
