/*
 * Web service listener that also receives each object a sync download stores, one call per object.
 */
package de.garvetix.demo.reinigung.API;

import de.garvetix.webservice.Model.WebserviceObjectModel;
import de.garvetix.webservice.WebserviceListener;

public interface SyncListener<T extends WebserviceObjectModel> extends WebserviceListener {
    public void onObjectDownloadComplete(T object);
}
