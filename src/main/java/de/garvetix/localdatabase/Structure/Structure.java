package de.garvetix.localdatabase.Structure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import de.garvetix.localdatabase.Helper.DatabaseHelperListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads database name, version and storage method from the application's manifest meta-data, and
 * loads create and upgrade SQL from asset folders.
 */
public class Structure
{
    private Context context;
    private String  name;
    private int     version;
    private String  storageMethod;
    private File    intDbDir;
    private File    extDbDir;


    /**
     * Missing version or name meta-data throws RuntimeException. A missing storage entry means
     * "internal". The storage directory is created here, before any database file is opened.
     */
    public Structure(Context context)
            throws PackageManager.NameNotFoundException
    {
        this.context            = context;

        ApplicationInfo app     = context
                .getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        Bundle bundle           = app.metaData;
        // Load database version number
        if(!bundle.containsKey("local_database_version"))
        {
            throw new RuntimeException("Missing database version number from AndroidManifest.xml");
        }
        version     = bundle.getInt("local_database_version");

        // Load database name
        if(!bundle.containsKey("local_database_name"))
        {
            throw new RuntimeException("Missing database name from AndroidManifest.xml");
        }
        name        = bundle.getString("local_database_name");

        // Load database storage method
        if(!bundle.containsKey("local_database_storage"))
        {
            storageMethod   = "internal";
        }
        else
        {
            storageMethod   = bundle.getString("local_database_storage");
        }

        // Create folder
        if(storageMethod.equals("external"))
        {
            // For example: <external storage root>/garvetix/syncdata/<package name>.
            extDbDir    = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/garvetix/syncdata/" + context.getApplicationInfo().packageName);
            extDbDir.mkdirs();
        }
        else
        {
            intDbDir    = new File(this.context.getFilesDir().getAbsolutePath() + "/databases/");
            intDbDir.mkdirs();
        }
    }


    public Context getContext()
    {
        return this.context;
    }


    public String getName()
    {
        return this.name;
    }


    /**
     * The file is "<name>.db". As in the constructor, only the exact value "external" selects the
     * external directory.
     */
    public File getDatabaseFile()
    {
        if(!storageMethod.equals("external")) {
            return new File(intDbDir, name + ".db");
        }
        return new File(extDbDir, name + ".db");
    }


    public int getVersion()
    {
        return version;
    }


    /**
     * Builds one definition per file in assets/database/structure_<version>. The file content is
     * the create statement and the order follows AssetManager.list.
     */
    public StructureDefinition[] getStructureDefinition()
            throws IOException
    {
        AssetManager mng    = this.context.getAssets();
        String[]    files   = null;

        Log.d("local_database_struct", "Structure version: " + String.valueOf(version));

        files   = mng.list("database/structure_" + String.valueOf(version));

        Log.d("local_database_struct", "Filename count: " + String.valueOf(files.length));

        StructureDefinition[] structureDefinitions   = new StructureDefinition[files.length];
        for(int i = 0; i < files.length; i++)
        {
            String filename = files[i];
            InputStream is              = mng.open("database/structure_" + String.valueOf(version) + "/" + filename);
            // Strips only the last extension: "user.sql" gives "user", "a.b.sql" gives "a.b", and
            // a name without a dot stays unchanged.
            String      tableName       = filename.replaceFirst("[.][^.]+$", "");
            String      createStatement = _readFromInputStream(is);
            structureDefinitions[i] = new StructureDefinition(version, tableName, createStatement);
        }

        return structureDefinitions;
    }


    /**
     * Reads only the folder for this exact pair, e.g. database/upgrade_2_4 when going from 2 to 4.
     * Intermediate folders such as upgrade_2_3 are not chained.
     */
    public UpdateDefinition[] getUpdateDefinition(int initialVersion)
            throws IOException
    {
        AssetManager mng    = this.context.getAssets();
        String[]    files   = null;

        files   = mng.list("database/upgrade_" + String.valueOf(initialVersion) + "_" + String.valueOf(version));

        UpdateDefinition[] updateDefinitions   = new UpdateDefinition[files.length];
        for(int i = 0; i < files.length; i++)
        {
            String filename = files[i];
            InputStream is              = mng.open("database/upgrade_" + String.valueOf(initialVersion) + "_"
                                                    + String.valueOf(version) + "/" + filename);
            String      statement       = _readFromInputStream(is);
            updateDefinitions[i] = new UpdateDefinition(initialVersion, version, statement, filename);
        }

        // Statements run in file name order. Names compare as strings, so "10.sql" sorts before
        // "2.sql"; pad numbers, as in "02.sql", to keep the intended order.
        Arrays.sort(updateDefinitions);

        return updateDefinitions;
    }


    /**
     * Each byte is cast to one char, so only single-byte (ASCII) SQL text is reproduced unchanged.
     * Multi-byte UTF-8 characters turn into several chars. The stream is closed afterwards, also
     * on a read error.
     */
    private String _readFromInputStream(InputStream inputStream)
            throws IOException
    {
        StringBuilder stringBuilder = new StringBuilder();

        try (InputStream stream = inputStream)
        {
            int i;
            while ((i = stream.read()) != -1)
            {
                stringBuilder.append((char) i);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Initialize the local database. This method is invoked by the local database helper to create
     * a new local database file. It creates the required tables for the current database version.
     *
     * @param sqLiteDatabase    instance of the current open database
     * @param listener          instance of the database helper listener or null, if no listener is activated
     */
    public void initializeDatabase(SQLiteDatabase sqLiteDatabase, DatabaseHelperListener listener)
    {
        Log.d("local_database", "onCreate called " + sqLiteDatabase.getPath());
        if(listener != null) {
            listener.onCreateDatabaseStart();
        }

        // execSQL runs a single statement, so each structure file should hold exactly one.
        try
        {
            StructureDefinition[] sds = getStructureDefinition();
            Log.d("local_database", "Count of table structures: " + String.valueOf(sds.length));
            for(StructureDefinition sd: sds)
            {
                Log.d("local_database", sd.getCreateStatement());
                sqLiteDatabase.execSQL(sd.getCreateStatement());
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            // Without a listener an IOException aborts creation. With one, the error is reported
            // and onCreateDatabaseFinish is still called. SQL errors from execSQL are not caught
            // here.
            if(listener == null) {
                throw new RuntimeException("Could not create local database", ex);
            }
            listener.onCreateDatabaseError(ex);
        }

        if(listener != null) {
            listener.onCreateDatabaseFinish();
        }
    }

    /**
     * Upgrade the local database. This method is invoked by the local database helper to upgrade
     * the local database to the current version. It applies the statements from the upgrade
     * asset files for the database's current version and the target version.
     *
     * @param sqLiteDatabase    instance of the current open database
     * @param listener          instance of the database helper listener or null, if no listener is activated
     */
    public void upgradeDatabase(SQLiteDatabase sqLiteDatabase, DatabaseHelperListener listener)
    {
        Log.d("local_database", "onUpgrade called " + sqLiteDatabase.getPath());
        if(listener != null) {
            listener.onUpgradeDatabaseStart();
        }

        try
        {
            // getVersion is the version stored in the file before the upgrade, which selects the
            // folder upgrade_<stored>_<current>.
            UpdateDefinition[] uds  = getUpdateDefinition(sqLiteDatabase.getVersion());

            for(UpdateDefinition ud: uds)
            {
                Log.d("local_database", ud.getStatement());
                sqLiteDatabase.execSQL(ud.getStatement());
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            if(listener == null) {
                throw new RuntimeException("Could not update local database", ex);
            }
            listener.onUpgradeDatabaseError(ex);
        }

        if(listener != null) {
            listener.onUpgradeDatabaseFinish();
        }
    }

    public String getStorageMethod()
    {
        return this.storageMethod;
    }
}
