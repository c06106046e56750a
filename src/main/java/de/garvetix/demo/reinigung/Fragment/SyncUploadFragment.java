/*
 * Uploads locally recorded results (ReinigungResult) that are not yet marked as synced. startSync
 * loads them and logs in. After the login callback the result service is created, and results are
 * uploaded one at a time, always the head of the list. Each completed upload marks that result as
 * synced, saves it and removes it from the list before the next upload starts. Any error stops the
 * run with the error mark. The result in flight and all later ones are not saved, so they stay
 * unsynced in the database.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.SyncActivity;
import de.garvetix.demo.reinigung.Webservice.LoginService;
import de.garvetix.demo.reinigung.Webservice.ReinigungResultService;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Webservice;
import de.garvetix.webservice.WebserviceListener;

import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

public class SyncUploadFragment extends SyncFragment implements WebserviceListener, View.OnClickListener {

    /**
     * The login service is created in startSync; the result service is created only after a
     * successful login, so it stays null before that.
     */
    private LoginService loginService;
    private ReinigungResultService resultService;

    /**
     * Results still to upload; index 0 is always the upload in flight, which onRequestComplete
     * relies on when it marks a result as synced.
     */
    private List<ReinigungResult> results;
    /**
     * Number of results uploaded in this run, shown next to the total found at start.
     */
    private int finishedResultCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressSyncUpload = view.findViewById(R.id.progressSyncUpload);
        progressSyncUpload.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        Button btnSyncStop = this.getView().findViewById(R.id.btnSyncStop);
        btnSyncStop.setOnClickListener(this);
    }

    private void _setStatus(String status) {
        TextView textViewSyncStatus = this.getView().findViewById(R.id.textViewSyncStatus);
        textViewSyncStatus.setText(status);
    }

    private void _updateResultCount() {
        TextView textViewFinishedCount = this.getView().findViewById(R.id.textViewSyncCountFinished);
        textViewFinishedCount.setText(String.valueOf(this.finishedResultCount));
    }

    /**
     * Uploads the head of the list, or ends the run with the success mark once the list is empty.
     * With three results it runs after the login and after each upload, and the call after the
     * third upload finds the list empty; with none, the run ends right after the login.
     */
    private void _syncNextResult() {
        if (this.results.size() > 0) {
            ReinigungResult result = this.results.get(0);

            Location location = result.getLocation();

            // The fill date is formatted with the device's date format in the default time zone.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getContext());
            dateFormat.setTimeZone(TimeZone.getDefault());
            this._setStatus("Übertrage Ergebnis: " + location.getName() + " (" + dateFormat.format(result.getDateFill()) + ")" );

            this.resultService.upload(result);
        }else {
            this._setStatus("Synchronisierung beendet.");
            this._finish();
        }
    }

    /**
     * Failure end: like _finish but with the error mark; callers set the status text first.
     */
    private void _cancelled() {
        super.cancelSync();

        ProgressBar progressSyncUpload = this.getView().findViewById(R.id.progressSyncUpload);
        progressSyncUpload.setVisibility(View.GONE);

        ImageView imageViewError = this.getView().findViewById(R.id.checkSyncUpload);
        imageViewError.setImageResource(R.drawable.ic_error_mark);
        imageViewError.setVisibility(View.VISIBLE);

        Button btnSyncStop = this.getView().findViewById(R.id.btnSyncStop);
        btnSyncStop.setText("Schließen");
    }

    /**
     * Success end: clears the spinner, shows the check mark and turns the stop button into a close
     * button.
     */
    private void _finish() {
        super.cancelSync();

        ProgressBar progressSyncUpload = this.getView().findViewById(R.id.progressSyncUpload);
        progressSyncUpload.setVisibility(View.GONE);

        ImageView imageViewOK = this.getView().findViewById(R.id.checkSyncUpload);
        imageViewOK.setImageResource(R.drawable.ic_check_mark);
        imageViewOK.setVisibility(View.VISIBLE);

        Button btnSyncStop = this.getView().findViewById(R.id.btnSyncStop);
        btnSyncStop.setText("Schließen");
    }

    @Override
    public void startSync(LocalDatabase localDatabase) {
        super.startSync(localDatabase);

        //zeige das Laderad
        ProgressBar progressSyncUpload = this.getView().findViewById(R.id.progressSyncUpload);
        progressSyncUpload.setVisibility(View.VISIBLE);

        ImageView imageViewOK = this.getView().findViewById(R.id.checkSyncUpload);
        imageViewOK.setVisibility(View.GONE);

        //reset result count
        this.finishedResultCount = 0;
        this._updateResultCount();

        //suche alle Results die nicht synced sind
        List<ReinigungResult> results = this._getLocalDatabase().findList(ReinigungResult.class, new String[] {"synced"}, new String[] {"0"});
        // The list loaded just above holds the results whose synced column is "0"; it becomes the
        // upload queue, and its size is shown as the total.
        this.results = results;

        //update view
        TextView textViewCount = this.getView().findViewById(R.id.textViewSyncCount);
        textViewCount.setText(String.valueOf(results.size()));

        //init services
        this.loginService = new LoginService(this);

        // Only the login runs now; the result service is set up in onRequestComplete once the
        // session exists.
        this._prepareService(this.loginService);
        this._setStatus("Anmeldung am Server...");

        SharedPreferences sharedPref = this.getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        this.loginService.login(
                sharedPref.getString("api_username", ""),
                sharedPref.getString("api_password", "")
        );
    }

    /**
     * Sets the status first, then _cancelled marks the fragment finished and shows the error mark.
     * A login still running is cancelled as well; the result service exists only after the login.
     */
    @Override
    public void cancelSync() {
        this._setStatus("Synchronisierung wurde beendet.");
        this._cancelled();

        if (this.loginService != null && this.loginService.isCompleted() == false)
            this.loginService.cancel();
        if (this.resultService != null)
            this.resultService.cancel();
    }

    /**
     * Dispatches on both the service and the action name. next starts as true and is cleared by
     * the login branch, which starts the first upload itself, so _syncNextResult is not called
     * twice. Actions that match neither branch also clear it and do nothing.
     */
    @Override
    public void onRequestComplete(Webservice webservice, String requestAction) {
        boolean next = true;

        // The session must be stored before _prepareService runs, because _prepareService is where
        // the session is attached to the result service.
        if (webservice == this.loginService && LoginService.ACTION_LOGIN.equals(requestAction)) {
            //session erhalten
            //wir übernehmen diese session nun und verwenden sie für den nächsten service
            this._setSession(this.loginService.getSession());

            //nächsten Service
            this.resultService = new ReinigungResultService(this);
            this.resultService.setContext(this.getContext());

            this._prepareService(this.resultService);
            this._syncNextResult();

            next = false;

        }else if (webservice == this.resultService && ReinigungResultService.ACTION_UPLOAD_SINGLE.equals(requestAction)) {
            //Zähler erhöhen
            this.finishedResultCount += 1;

            //ermittle das aktuelle Ergebnis
            ReinigungResult result = this.results.get(0);
            // The head result gets its sync date and synced flag and is saved before being removed
            // from the list, so the next _syncNextResult call moves on to the following result.
            result.setDateSync(new Date()); //setzte das sync datum
            result.setSynced(true);
            this._getLocalDatabase().save(result);

            //entferne das Result aus dem Array
            this.results.remove(0);

            //UpdateResultCount
            this._updateResultCount();
        }else {
            next = false;
        }



        //nächstes Ergebnis synchronisieren
        if (next && !webservice.isCanceled()) {
            // Only reached after an upload whose service was not canceled, so cancelSync stops
            // further uploads.
            Log.d("debug", "remaining result list size: " + String.valueOf(this.results.size()));
            this._syncNextResult();
        }
    }

    /**
     * Every status code ends the run with the error mark. 401 and 403 and 400 also open the
     * connection dialog, while other codes only show "Abfragefehler (code)".
     */
    @Override
    public void onRequestError(final Webservice webservice, String message, ErrorObject errorObject, int responseCode) {
        if (responseCode == 401 || responseCode == 403) {
            this._setStatus("Authentifizierungsfehler");
            _showConnectionErrorDialog();
            this._cancelled();
        } else if (responseCode == 400) {
            this._setStatus("Verbindungsfehler");
            _showConnectionErrorDialog();
            this._cancelled();
        }else {
            this._setStatus("Abfragefehler (" + String.valueOf(responseCode) + ")");
            this._cancelled();
        }
    }

    /**
     * Unknown host, connect timeout, bad URI and socket errors count as connection failures with
     * the dialog; any other throwable is reported as an internal error.
     */
    @Override
    public void onRequestError(Webservice webservice, String errorString, Throwable throwable) {
        if (throwable instanceof UnknownHostException ||
                throwable instanceof ConnectTimeoutException ||
                throwable instanceof URISyntaxException ||
                throwable instanceof SocketException) {
            //Verbindungsfehler
            this._setStatus("Verbindungsfehler");

            _showConnectionErrorDialog();
        }else {
            //alle anderen fehler
            this._setStatus("Interner Anwendungsfehler");
        }

        this._cancelled();
    }

    /**
     * Nothing happens here; cancelSync already sets the status and the error mark.
     */
    @Override
    public void onRequestCanceled(Webservice webservice) {
        //nicht verwendet
    }

    /**
     * secureActivityExit receives a listener that cancels the sync and then finishes the activity;
     * if the call returns true, the activity finishes immediately.
     */
    @Override
    public void onClick(View v) {
        final SyncActivity activity = (SyncActivity) getContext();
        //beende den Fragment
        if(activity.secureActivityExit(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSync();
                activity.finish();
            }
        })){
            activity.finish();
        }
    }

    /**
     * Fixed subtitle describing the upload direction of this fragment.
     */
    public String getSubTitle(){
        return "Erfasste Ergebnisse an Server übertragen.";
    }


}
