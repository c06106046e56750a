/*
 * Fetches the Department list: downloadList records the download-list action, sends a GET to the
 * bereiche.php resource with an Accept header for JSON, and hands it to the inherited execute as
 * an HttpTask that receives this service. If getServiceUri throws URISyntaxException, the error
 * goes to onRequestException and no request is executed.
 */
package de.garvetix.demo.reinigung.Webservice.SyncService;

import de.garvetix.demo.reinigung.API.SyncListener;
import de.garvetix.demo.reinigung.API.SyncService;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Request.HttpTask;

import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class DepartmentService extends SyncService<Department> {

    public DepartmentService(SyncListener<Department> syncListener, LocalDatabase database) {
        super(syncListener, Department.class, database);
    }

    public void downloadList() {
        // The action is set first, so it is in place even when building the URI fails.
        setAction(ACTION_DOWNLOAD_LIST);
        try {
            HttpGet request = new HttpGet();
            request.setURI(getServiceUri("/api_reinigung/resource/bereiche.php"));
            request.setHeader("Accept", "application/json"); // request a JSON response
            execute(new HttpTask(request, this));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            onRequestException(e);
        }
    }

}
