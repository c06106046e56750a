/*
 * Callbacks for the start, finish and failure of database creation and of upgrade; each failure
 * receives the thrown cause.
 */
package de.garvetix.localdatabase.Helper;

public interface DatabaseHelperListener {
    void onCreateDatabaseStart();
    void onCreateDatabaseFinish();
    void onCreateDatabaseError(Throwable e);

    void onUpgradeDatabaseStart();
    void onUpgradeDatabaseFinish();
    void onUpgradeDatabaseError(Throwable e);
}
