/*
 * Extends the request callbacks with one call for each item a sync download stores.
 */
package de.garvetix.webservice.API.Sharepoint;

import de.garvetix.webservice.Model.WebserviceObjectModel;
import de.garvetix.webservice.WebserviceListener;

public interface SyncListener<T extends WebserviceObjectModel> extends WebserviceListener
{
    void onObjectDownloadComplete(T object);
}
