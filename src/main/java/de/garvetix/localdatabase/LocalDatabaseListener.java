/*
 * Receives LocalDatabase's notifications: open arrives asynchronously, close synchronously.
 */
package de.garvetix.localdatabase;

public interface LocalDatabaseListener {

    void onDatabaseOpen();
    void onDatabaseClose();

}
