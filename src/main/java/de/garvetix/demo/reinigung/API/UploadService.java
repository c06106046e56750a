/*
 * Web service base for uploads. Each request carries the stored session as a "Cookie: name=id"
 * header and logs the session name as debug output, or logs a note when no session was set.
 */
package de.garvetix.demo.reinigung.API;

import android.util.Log;

import de.garvetix.demo.reinigung.Webservice.Object.Session;
import de.garvetix.webservice.WebserviceListener;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class UploadService extends Service {

    private Session session;

    public UploadService(WebserviceListener webserviceListener) {
        super(webserviceListener);
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public void onRequestStart(HttpClient httpClient, HttpRequestBase request) {
        super.onRequestStart(httpClient, request);
        if(session != null) {
            Log.d("debug", session.getName());
            request.setHeader("Cookie", session.getName()+"="+session.getId());
        } else {
            Log.d("debug", "uploadservice has no session");
        }
    }

}
