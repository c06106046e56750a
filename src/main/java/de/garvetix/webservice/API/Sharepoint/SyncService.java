/*
 * Replaces a local table with the items of a SharePoint list: for the download-list action it
 * empties the target class's table, builds one T per element of the response's value array by
 * reflection, inserts it and reports it to the listener. The whole replacement runs in one
 * database transaction that commits only after the full body has been read. Reflection, I/O and
 * missing-database failures come back as ErrorObjects, and cancel stops the loop before the next
 * item.
 */
package de.garvetix.webservice.API.Sharepoint;

import android.util.JsonReader;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class SyncService<T extends WebserviceObjectModel> extends Service
{
    public static final String ACTION_DOWNLOAD_LIST = "downloadList";

    private LocalDatabase database;
    private Class<T> targetClass;
    /**
     * Set by cancel and checked between list items, so a download stops at the next item. A new
     * request starts with it cleared.
     */
    private volatile boolean isCanceled = false;

    private SyncListener<T> listener;

    /**
     * The database may be null, but every response parse then returns an error; a closed database
     * is rejected here with a RuntimeException.
     */
    public SyncService(SyncListener<T> listener, Class<T> targetClass, LocalDatabase database)
    {
        super(listener);
        this.listener = listener;
        this.targetClass = targetClass;
        this.database = database;
        if(this.database != null && !this.database.isOpen())
        {
            throw new RuntimeException("Sync service requires open database");
        }
    }

    @Override
    public void cancel()
    {
        // The task is cancelled first; the volatile flag then lets a parse running on another
        // thread see the cancel.
        super.cancel();
        this.isCanceled = true;
    }

    @Override
    public void onRequestStart(HttpClient httpClient, HttpRequestBase httpRequest)
    {
        super.onRequestStart(httpClient, httpRequest);
        this.isCanceled = false;
    }

    @Override
    public de.garvetix.webservice.Request.ErrorObject onParseResponseStream(JsonReader reader)
    {
        de.garvetix.webservice.Request.ErrorObject errorObject = null;
        // Checked on each response, so the error is reported per request rather than at
        // construction.
        if(this.database == null)
        {
            errorObject = new de.garvetix.webservice.Request.ErrorObject(null, "No database for synchronisation provided.");
        }
        else
        {
            try
            {
                // Any other action reads nothing and returns null.
                if(this.getAction().equals(SyncService.ACTION_DOWNLOAD_LIST))
                {
                    // The table is emptied before the body is read, in a transaction that is kept
                    // only when the whole body was read. A failure or cancel part way rolls back
                    // to the stored rows.
                    this.database.beginTransaction();
                    try
                    {
                        this.database.truncate(this.targetClass);
                        reader.beginObject();
                        while (reader.hasNext())
                        {
                            switch (reader.nextName())
                            {
                                case "odata.metadata":
                                // The next-page link is skipped, so only the items in this one
                                // response are stored.
                                case "odata.nextLink":
                                    reader.skipValue();
                                    break;
                                case "value":
                                    reader.beginArray();
                                    while(reader.hasNext())
                                    {
                                        // A cancel returns null; the transaction then rolls back.
                                        if(this.isCanceled) return null;
                                        // T needs a public constructor taking a JsonReader that
                                        // consumes exactly one array element. Without one,
                                        // NoSuchMethodException is reported and the table keeps its
                                        // rows.
                                        T item = this.targetClass.getConstructor(JsonReader.class).newInstance(reader);
                                        // Each item is inserted before the listener hears of it,
                                        // so the listener sees a row already written but not yet
                                        // committed.
                                        this.database.insert(item);
                                        this.callOnObjectDownloadComplete(item);
                                    }
                                    reader.endArray();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }

                        reader.endObject();
                        // Only reached once the closing brace was read without an exception or a
                        // cancel.
                        this.database.setTransactionSuccessful();
                    }
                    finally
                    {
                        this.database.endTransaction();
                    }
                }
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
                errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
            }
            catch(InstantiationException e)
            {
                e.printStackTrace();
                errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
                errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
            }
            catch(InvocationTargetException e)
            {
                e.printStackTrace();
                errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
            }
            catch(IOException e)
            {
                e.printStackTrace();
                errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
            }
        }
        return errorObject;
    }

    /**
     * Runs on the thread doing the parse, once per inserted item, while the transaction is still
     * open.
     */
    public void callOnObjectDownloadComplete(T object)
    {
        this.listener.onObjectDownloadComplete(object);
    }

    public LocalDatabase getDatabase()
    {
        return this.database;
    }

    public Class<T> getTargetClass()
    {
        return this.targetClass;
    }
}
