package de.garvetix.localdatabase.Helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Opens a SQLite database at an arbitrary file and creates, upgrades or downgrades its schema to
 * the requested version.
 */
public abstract class DatabaseHelper {
    private final File file;
    private final int newVersion;

    private final Context context;
    private final DatabaseErrorHandler errorHandler;
    private SQLiteDatabase database;
    private boolean isInitializing;

    /**
     * Contruct a helper to manage a database at #file location at a specific #version.
     *
     * When the database is opened, the #onCreate or #onUpgrade method can get triggered.
     * Use the #onDowngrade method to declare special handling of downgrades.
     *
     * @param context
     * @param file
     * @param version
     */
    public DatabaseHelper(Context context, File file, int version) {
        this(context, file, version, null);
    }

    /**
     * Create a databasehelper for the given database #file. Use #errorHandler as custom errorHandler
     * for the database operations.
     *
     * @param context Context
     * @param file SQLite Databasefile
     * @param version The current version you want to ensure to, not the version of the real database!
     * @param errorHandler Custom errorHandler to manage failures of database operations
     */
    public DatabaseHelper(Context context, File file, int version, DatabaseErrorHandler errorHandler)
    {
        // Version 0 is reserved for a freshly created database, so the target must be at least 1.
        if(version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);

        this.context = context;
        this.file = file;
        this.newVersion = version;
        this.errorHandler = errorHandler;
    }

    /**
     * Give back the name of the file used for the SQLiteDatabase.
     * @return
     */
    public String getDatabaseName(){
        return file.getName();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return this.getDatabaseLocked(true);
    }

    public synchronized SQLiteDatabase getReadableDatabase()
    {
        return this.getDatabaseLocked(false);
    }

    private SQLiteDatabase getDatabaseLocked(boolean writable)
    {
        // A closed cached database is dropped. An open one is reused for reads, and for writes
        // only if it is not read-only.
        if(database != null) {
            if(!database.isOpen()) database = null;
            else if(!writable || !database.isReadOnly()) return database;
        }

        // Set while onCreate, onUpgrade or onOpen run; calling getWritableDatabase or
        // getReadableDatabase from inside them would start another initialization.
        if(isInitializing) throw new IllegalStateException("getDatabase called recursively");

        SQLiteDatabase db = database;

        try {
            isInitializing = true;

            // a read-only database is reopened when write access is requested
            if(db != null && writable && db.isReadOnly()) db.close();

            // A null file gives an in-memory database that is lost on close.
            if(file == null) db = SQLiteDatabase.create(null);
            else try {
                db = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null, this.errorHandler);
            } catch (SQLiteException se) {
                throw se;
            }

            this.onConfigure(db);

            int version = db.getVersion();

            // Create, upgrade or downgrade run in one transaction, and the version is written only
            // if the callback returns normally. A throwing callback rolls back and leaves the old
            // version, so the next open tries again.
            if(version != newVersion)
            {
                if(db.isReadOnly()) throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + newVersion + ": " + file.getName());

                db.beginTransaction();

                try {
                    // A stored version of 0 means the file holds no schema yet.
                    if(version == 0) this.onCreate(db);
                    else if(version > newVersion) this.onDowngrade(db, version, newVersion);
                    else this.onUpgrade(db, version, newVersion);

                    db.setVersion(newVersion);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }

            // The instance is cached only after schema handling succeeded; onOpen runs on that
            // cached instance.
            database = db;
            this.onOpen(db);

            return db;
        }
        finally {
            isInitializing = false;
            // A database whose setup failed is not cached, so it is closed here.
            if(db != null && db != database) db.close();
        }
    }

    public void onConfigure(SQLiteDatabase db) {}

    public abstract void onCreate(SQLiteDatabase db);

    public void onOpen(SQLiteDatabase db) {}

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized void close() {
        // Closing from a callback during initialization would close the database that is still
        // being set up.
        if(isInitializing) throw new IllegalStateException("Closed during initialization");

        if(database != null && database.isOpen()) {

            database.close();
            database = null;
        }
    }

    /**
     * By default a database newer than the requested version is refused. The exception rolls back
     * the transaction and propagates out of getWritableDatabase and getReadableDatabase.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    protected Context _getContext() {
        return this.context;
    }

    protected File _getFile() {
        return this.file;
    }

    protected int _getVersion() {
        return this.newVersion;
    }
}
