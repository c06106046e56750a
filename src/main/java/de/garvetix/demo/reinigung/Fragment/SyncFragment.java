/*
 * Shared base of the sync fragments: it holds the login session and two run flags, and configures
 * each service from the "reinigung_settings" preferences. Subclasses call startSync to set started
 * and the database, _setSession after a login, _prepareService before each request, and cancelSync
 * to set finished. resetSync clears both flags so a new run can begin.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.garvetix.demo.reinigung.API.Service;
import de.garvetix.demo.reinigung.API.SyncService;
import de.garvetix.demo.reinigung.API.UploadService;
import de.garvetix.demo.reinigung.SyncActivity;
import de.garvetix.demo.reinigung.Webservice.Object.Session;
import de.garvetix.localdatabase.Fragment.BaseDatabaseFragment;
import de.garvetix.localdatabase.LocalDatabase;

/**
 * Abstract Class
 * kapselt die allgemeine _setSession();
 */
abstract public class SyncFragment extends BaseDatabaseFragment {

    /**
     * Session from the last login; it stays null until _setSession stores one, and from then on it
     * is given to each service prepared afterwards.
     */
    private Session session;
    private boolean started = false;
    private boolean finished = false;

    @Override
    public void onStart() {
        super.onStart();

        // While no run has started, each onStart asks the hosting activity to start its active
        // fragment; the host must be a SyncActivity, or the cast fails.
        if (started == false)
            ((SyncActivity)this.getContext()).startActiveFragment();
    }

    /**
     * Back or an outside touch cannot dismiss this dialog; its OK button does nothing beyond
     * closing it.
     */
    protected void _showConnectionErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage("Es ist ein Verbindungsfehler aufgetreten. Bitte überprüfen Sie ihre Einstellungen und ihre Netzwerkverbindung.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    protected void _setSession(Session session) {
        this.session = session;
    }

    /**
     * Copies protocol, host, port and system name from the settings into the service.
     */
    protected void _prepareService(Service service) {
        //parse api settings
        SharedPreferences sharedPref = this.getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        service.setProtocol(sharedPref.getString("api_protocol", "http"));
        service.setSiteUrl(sharedPref.getString("api_hostname", ""));

        //setze richtigen port
        String port = "";
        // Without a stored port, the port is derived from the protocol, e.g. "https" gives "443";
        // any other protocol leaves the port as an empty string.
        if (sharedPref.getString("api_port", "").equals("")) {
            //wenn kein port im settings gesetzt ist
            if (sharedPref.getString("api_protocol", "").equals("http")) {
                //setze port 80
                port = "80";
            }else if (sharedPref.getString("api_protocol", "").equals("https")) {
                //setze port 443
                port = "443";
            }
        }else {
            port = sharedPref.getString("api_port", "");
        }
        service.setSitePort(port);

        service.setSiteName(sharedPref.getString("api_system_name", ""));

        //prüfe ob service eine session bekommen kann
        if (this.session != null) {
            // Only SyncService and UploadService instances accept a session; other services get
            // the host settings alone.
            if (service instanceof SyncService) {
                ((SyncService)service).setSession(this.session);
            }
            if (service instanceof UploadService) {
                ((UploadService)service).setSession(this.session);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }


    /**
     * Sets started before the database, so a later onStart no longer asks the activity to start
     * this fragment.
     */
    public void startSync(LocalDatabase localDatabase) {
        this.started = true;
        //setzte die datenbank
        this.setLocalDatabase(localDatabase);
    }

    /**
     * Only sets the flag; subclasses stop their own services and update the UI.
     */
    public void cancelSync() {
        this.finished = true;
    }

    /**
     * Clearing started lets the next onStart request a new run again.
     */
    public void resetSync() {
        this.started = false;
        this.finished = false;
    }

}
