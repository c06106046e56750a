/*
 * Downloads a JSON array of objects and replaces the stored rows of one model class with them,
 * calling the listener once per stored object. The constructor takes the listener, the model class
 * and an open database, and setSession makes each request carry a session cookie. onRequestStart
 * clears any earlier cancel. onParseResponseStream does the work only for the download-list
 * action; for any other action it returns no error without reading the body.
 */
package de.garvetix.demo.reinigung.API;

import android.util.JsonReader;

import de.garvetix.demo.reinigung.Webservice.Object.Session;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class SyncService<T extends WebserviceObjectModel> extends Service {

    public static final String ACTION_DOWNLOAD_LIST = "downloadList";

    private Session session;

    /**
     * Volatile because cancel and the parse loop may run on different threads; the loop checks it
     * before each element.
     */
    private volatile boolean isCanceled = false;

    private SyncListener<T> listener;
    private Class<T> targetClass;
    private LocalDatabase database;

    public SyncService(SyncListener<T> listener, Class<T> targetClass, LocalDatabase database) {
        super(listener);
        this.listener = listener;
        this.targetClass = targetClass;
        this.database = database;
        // A null database is accepted here but makes onParseResponseStream return an error; a
        // closed one fails at once.
        if(this.database != null && !this.database.isOpen()) {
            throw new RuntimeException("Sync service requires open database");
        }
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Checked in onParseResponseStream to stop the download loop
        isCanceled = true;
    }

    @Override
    public void onRequestStart(HttpClient httpClient, HttpRequestBase request) {
        super.onRequestStart(httpClient, request);
        // Reset for each request, so cancelling an earlier request does not stop this one.
        isCanceled = false;
        if(session != null) {
            request.setHeader("Cookie", session.getName()+"="+session.getId());
        }
    }

    @Override
    public de.garvetix.webservice.Request.ErrorObject onParseResponseStream(final JsonReader jsonReader) {
        if(database == null) {
            return new de.garvetix.webservice.Request.ErrorObject(null, "No database for synchronisation provided.");
        }
        try {
            if(getAction().equals(ACTION_DOWNLOAD_LIST)) {
                // The stored rows are replaced only by a complete list; a cancel or a failure part
                // way rolls back to them.
                database.beginTransaction();
                try {
                    database.truncate(targetClass);
                    jsonReader.beginArray();
                    while(jsonReader.hasNext()) {
                        if(isCanceled) {
                            // Returning here skips setTransactionSuccessful, and the null result
                            // counts as no error.
                            return null;
                        }
                        // Each element is built through the model class's public constructor that
                        // takes a JsonReader; without one, the NoSuchMethodException becomes an
                        // error object.
                        T object = targetClass.getConstructor(JsonReader.class).newInstance(jsonReader);
                        database.insert(object);
                        callOnObjectDownloadComplete(object);
                    }
                    jsonReader.endArray();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (IllegalStateException | IOException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ex) {
            ex.printStackTrace();
            return new de.garvetix.webservice.Request.ErrorObject(null, ex.getMessage());
        }
        return null;
    }

    public void callOnObjectDownloadComplete(T object) {
        this.listener.onObjectDownloadComplete(object);
    }

    public LocalDatabase getDatabase() {
        return this.database;
    }

    public Class<T> getTargetClass() {
        return this.targetClass;
    }
}
