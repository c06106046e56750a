/*
 * Downloads master data to the device in a fixed chain: login, then locations, departments,
 * categories and questions (Fragen). Each step uses its own service object, which reports back
 * through the SyncListener callbacks. startSync begins the chain. Each successful
 * onRequestComplete marks that step's row as done and starts the next step, while any error
 * callback marks the row as failed and ends the sync through _finish. The five service fields also
 * serve as identities: callbacks compare the incoming webservice against them with == to decide
 * which layout row to update.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvetix.demo.reinigung.API.Service;
import de.garvetix.demo.reinigung.API.SyncListener;
import de.garvetix.demo.reinigung.Model.AppUser;
import de.garvetix.demo.reinigung.Model.Category;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.Fragen;
import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.SyncActivity;
import de.garvetix.demo.reinigung.Webservice.LoginService;
import de.garvetix.demo.reinigung.Webservice.SyncService.CategoryService;
import de.garvetix.demo.reinigung.Webservice.SyncService.DepartmentService;
import de.garvetix.demo.reinigung.Webservice.SyncService.FragenService;
import de.garvetix.demo.reinigung.Webservice.SyncService.LocationService;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.Model.WebserviceObjectModel;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Webservice;

import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * startSync must run before any download step, because each service is built with the
 * LocalDatabase that startSync passes to the base class, and the guest user is written into that
 * same database.
 */
public class SyncDownloadFragment extends SyncFragment implements SyncListener, View.OnClickListener {

    /**
     * Each field holds the service of the current run and is replaced by a new instance when its
     * step starts; steps not yet reached leave their field null, which cancelSync relies on.
     */
    private LoginService loginService;
    private LocationService locationService;
    private DepartmentService departmentService;
    private CategoryService categoryService;
    private FragenService fragenService;

    /**
     * Counters of received objects per type; each is reset to zero when its step starts and
     * increased once per matching onObjectDownloadComplete.
     */
    private int locationCount;
    private int departmentCount;
    private int categoryCount;
    private int fragenCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five spinners get the same opaque colour filter; MULTIPLY blends it with the
        // drawable's own pixels instead of replacing them.
        ProgressBar progressLogin = view.findViewById(R.id.progressLogin);
        progressLogin.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        ProgressBar progressReinigung = view.findViewById(R.id.progressReinigung);
        progressReinigung.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        ProgressBar progressDepartment = view.findViewById(R.id.progressDepartment);
        progressDepartment.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        ProgressBar progressCategory = view.findViewById(R.id.progressCategory);
        progressCategory.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        ProgressBar progressFragen = view.findViewById(R.id.progressFragen);
        progressFragen.getIndeterminateDrawable().setColorFilter(0xFF3ADF00, PorterDuff.Mode.MULTIPLY);

        // The stop button also serves as the close button: _finish relabels it, and onClick
        // handles both uses through the same exit path.
        Button btnSyncStop = this.getView().findViewById(R.id.btnSyncStop);
        btnSyncStop.setOnClickListener(this);
    }

    /**
     * Overall status line shared by all steps; it needs the fragment's view to exist when called.
     */
    private void _setStatus(String status) {
        TextView textViewSyncStatus = this.getView().findViewById(R.id.textViewSyncStatus);
        textViewSyncStatus.setText(status);
    }

    /**
     * Marks one step's row as done or failed: a null error means success, and any other string is
     * shown as the failure text (the login row shows a fixed text instead). The row is chosen by
     * comparing service with the fields by identity, so a service that matches none of them
     * changes nothing. For the login, the session is taken over even after an error;
     * _prepareService only passes it on when it is not null. For the data rows, the success text
     * is the counter, e.g. 12 locations received gives "12 übertragen".
     */
    private void _finishService(Service service, String error) {

        //LoginService
        if (service == this.loginService) {
            ProgressBar progressLogin = this.getView().findViewById(R.id.progressLogin);
            progressLogin.setVisibility(View.GONE);

            ImageView imageViewLogin = this.getView().findViewById(R.id.checkLogin);
            TextView textViewLogin = this.getView().findViewById(R.id.textViewLoginResult);

            if (error == null) {
                imageViewLogin.setImageResource(R.drawable.ic_check_mark);
                textViewLogin.setText("Abgeschlossen.");
            }else {
                imageViewLogin.setImageResource(R.drawable.ic_error_mark);
                textViewLogin.setText("Abfragefehler.");
            }
            imageViewLogin.setVisibility(View.VISIBLE);

            //übernehm die Session
            this._setSession(this.loginService.getSession());
        }

        //LocationService
        if (service == this.locationService) {
            ProgressBar progressReinigung = this.getView().findViewById(R.id.progressReinigung);
            ImageView imageViewReinigung = this.getView().findViewById(R.id.checkReinigung);
            TextView textViewReinigungCount = this.getView().findViewById(R.id.textViewReinigungCount);

            // Same outcome as the other data rows, only with the steps in a different order; on
            // error the row shows the given error string in place of the count.
            if (error != null) {
                progressReinigung.setVisibility(View.GONE);

                textViewReinigungCount.setText(error);

                imageViewReinigung.setImageResource(R.drawable.ic_error_mark);
                imageViewReinigung.setVisibility(View.VISIBLE);
            }else {
                textViewReinigungCount.setText(String.valueOf(this.locationCount) + " übertragen");

                imageViewReinigung.setImageResource(R.drawable.ic_check_mark);
                progressReinigung.setVisibility(View.GONE);

                imageViewReinigung.setVisibility(View.VISIBLE);
            }
        }

        //DepartmentService
        if (service == this.departmentService) {
            ProgressBar progressDepartment = this.getView().findViewById(R.id.progressDepartment);
            progressDepartment.setVisibility(View.GONE);

            ImageView imageViewDepartment = this.getView().findViewById(R.id.checkDepartment);
            TextView textViewDepartmentCount = this.getView().findViewById(R.id.textViewDepartmentCount);

            if (error == null) {
                textViewDepartmentCount.setText(String.valueOf(this.departmentCount) + " übertragen");
                imageViewDepartment.setImageResource(R.drawable.ic_check_mark);
            }else {
                textViewDepartmentCount.setText(error);
                imageViewDepartment.setImageResource(R.drawable.ic_error_mark);
            }
            imageViewDepartment.setVisibility(View.VISIBLE);
        }

        //CategoryService
        if (service == this.categoryService) {
            ProgressBar progressCategory = this.getView().findViewById(R.id.progressCategory);
            progressCategory.setVisibility(View.GONE);

            ImageView imageViewCategory = this.getView().findViewById(R.id.checkCategory);
            TextView textViewCategoryCount = this.getView().findViewById(R.id.textViewCategoryCount);

            if (error == null) {
                textViewCategoryCount.setText(String.valueOf(this.categoryCount) + " übertragen");
                imageViewCategory.setImageResource(R.drawable.ic_check_mark);
            }else {
                textViewCategoryCount.setText(error);
                imageViewCategory.setImageResource(R.drawable.ic_error_mark);
            }
            imageViewCategory.setVisibility(View.VISIBLE);
        }

        //FragenService
        if (service == this.fragenService) {
            ProgressBar progress = this.getView().findViewById(R.id.progressFragen);
            progress.setVisibility(View.GONE);

            ImageView imageView = this.getView().findViewById(R.id.checkFragen);
            TextView textViewCount = this.getView().findViewById(R.id.textViewFragenCount);

            if (error == null) {
                textViewCount.setText(String.valueOf(this.fragenCount) + " übertragen");
                imageView.setImageResource(R.drawable.ic_check_mark);
            }else {
                textViewCount.setText(error);
                imageView.setImageResource(R.drawable.ic_error_mark);
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the successor of the step that just finished: null starts with the login, and the
     * step after the question service ends the sync. Only startSync and onRequestComplete call
     * this, so a failed step never gets a successor and the chain stops there.
     */
    private void _startNextService(Webservice lastService) {
        //starte den nächsten Service
        if (lastService == null)
            this._downloadSession();
        else if (lastService == this.loginService)
            this._downloadLocation();
        else if (lastService == this.locationService)
            this._downloadDepartment();
        else if (lastService == this.departmentService)
            this._downloadCategory();
        else if (lastService == this.categoryService)
            this._downloadFragen();
        else if (lastService == this.fragenService)

            this._finish();
    }

    /**
     * Login step. setGuestUser runs before the request is sent, so a guest user is already stored
     * locally when the login callback arrives.
     */
    private void _downloadSession() {
        //downloaded die Session per Login
        this.loginService = new LoginService(this);

        ProgressBar progress = this.getView().findViewById(R.id.progressLogin);
        progress.setVisibility(View.VISIBLE);
        TextView status = this.getView().findViewById(R.id.textViewLoginResult);
        status.setText("Abfragen...");

        this._prepareService(this.loginService);
        this._setStatus("Anmeldung am Synchronisierungsserver...");

        //benutzerdaten aus den einstellungen holen
        SharedPreferences sharedPref = this.getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        setGuestUser();
        // Credentials come from the same settings file that _prepareService reads; entries that
        // are missing are sent as empty strings.
        this.loginService.login(
                sharedPref.getString("api_username", ""),
                sharedPref.getString("api_password", "")
        );
    }

    /**
     * Each download step follows the same order: reset its counter, build a fresh service with
     * this fragment as listener and the local database, show the spinner, apply host settings and
     * session, then request the list. The list's objects then arrive one by one through
     * onObjectDownloadComplete.
     */
    private void _downloadLocation() {
        //init
        this.locationCount = 0;

        this.locationService = new LocationService(this, this._getLocalDatabase());

        ProgressBar progress = this.getView().findViewById(R.id.progressReinigung);
        progress.setVisibility(View.VISIBLE);
        TextView textViewReinigungCount = this.getView().findViewById(R.id.textViewReinigungCount);
        textViewReinigungCount.setText("Abfragen...");

        this._prepareService(this.locationService);
        this._setStatus("Synchronisiere Reinigungs App...");
        this.locationService.downloadList();
    }

    private void _downloadDepartment() {
        //init
        this.departmentCount = 0;

        this.departmentService = new DepartmentService(this, this._getLocalDatabase());

        ProgressBar progress = this.getView().findViewById(R.id.progressDepartment);
        progress.setVisibility(View.VISIBLE);
        TextView textViewDepartmentCount = this.getView().findViewById(R.id.textViewDepartmentCount);
        textViewDepartmentCount.setText("Abfragen...");

        this._prepareService(this.departmentService);
        this._setStatus("Synchronisiere Abteilungen...");
        this.departmentService.downloadList();
    }

    private void _downloadCategory() {
        //init
        this.categoryCount = 0;

        this.categoryService = new CategoryService(this, this._getLocalDatabase());

        ProgressBar progress = this.getView().findViewById(R.id.progressCategory);
        progress.setVisibility(View.VISIBLE);
        TextView textView = this.getView().findViewById(R.id.textViewCategoryCount);
        textView.setText("Abfragen...");

        this._prepareService(this.categoryService);
        this._setStatus("Synchronisiere Kategorien...");
        this.categoryService.downloadList();
    }

    private void _downloadFragen() {
        //init
        this.fragenCount = 0;

        this.fragenService = new FragenService(this, this._getLocalDatabase());

        ProgressBar progress = this.getView().findViewById(R.id.progressFragen);
        progress.setVisibility(View.VISIBLE);
        TextView textView = this.getView().findViewById(R.id.textViewFragenCount);
        textView.setText("Abfragen...");

        this._prepareService(this.fragenService);
        this._setStatus("Synchronisiere Fragen...");
        this.fragenService.downloadList();
    }

    /**
     * Shared end for success and for failure: super.cancelSync sets the finished flag in
     * SyncFragment, and the stop button becomes a close button.
     */
    private void _finish() {
        super.cancelSync();

        //setzte UI in den fertig zustand
        this._setStatus("Synchronisierung beendet.");
        Button btnSyncStop = this.getView().findViewById(R.id.btnSyncStop);
        btnSyncStop.setText("Schließen");
    }

    //SyncListener
    @Override
    public void onRequestComplete(Webservice webservice, String message) {
        //Service beenden
        this._finishService((Service)webservice, null);

        //nächsten service starten
        this._startNextService(webservice);
    }

    /**
     * The server answered with an error status. 401 and 403 are shown as an authentication failure
     * and 400 as a connection failure, both with the connection dialog. Any other code, e.g. 500,
     * shows "Unbekannter Abfragefehler (500)" without a dialog. Every branch ends the sync, so
     * later steps never start.
     */
    @Override
    public void onRequestError(final Webservice webservice, String message, ErrorObject errorObject, int responseCode) {
        if (responseCode == 401 || responseCode == 403) {
            this._finishService((Service)webservice, "Authentifizierungsfehler");
            _showConnectionErrorDialog();
            this._finish();
        } else if (responseCode == 400) {
            this._finishService((Service)webservice, "Verbindungsfehler");
            _showConnectionErrorDialog();
            this._finish();
        }else {
            this._finishService((Service)webservice, "Unbekannter Abfragefehler (" + String.valueOf(responseCode) + ")");
            this._finish();
        }
    }

    /**
     * Transport failures: unknown host, connect timeout, bad URI and socket errors count as
     * connection failures and open the dialog. Any other throwable is reported as an internal
     * error. _finish runs in both cases.
     */
    @Override
    public void onRequestError(Webservice webservice, String errorString, Throwable throwable) {
        if (throwable instanceof UnknownHostException ||
                throwable instanceof ConnectTimeoutException ||
                throwable instanceof URISyntaxException ||
                throwable instanceof SocketException) {
            //Verbindungsfehler
            this._finishService((Service)webservice, "Verbindungsfehler");

            _showConnectionErrorDialog();
        }else {
            //alle anderen fehler
            this._finishService((Service)webservice, "Interner Anwendungsfehler");
        }

        this._finish();
    }

    /**
     * Nothing happens on cancellation; cancelSync already sets the status line itself.
     */
    @Override
    public void onRequestCanceled(Webservice webservice) {
        //nicht verwendet
    }

    /**
     * The counter is increased on the calling thread, while the label update is posted to the UI
     * thread of the hosting SyncActivity. The Runnable reads the field when it runs, so it shows
     * the latest count rather than the count at posting time. isVisible keeps it from touching the
     * view once the fragment is no longer shown. During the download the label shows the bare
     * number; _finishService later replaces it with the "übertragen" text.
     */
    @Override
    public void onObjectDownloadComplete(WebserviceObjectModel object) {
        if (object instanceof Location) {
            this.locationCount++;
            ((SyncActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (isVisible()) {
                    TextView textViewReinigungCount = getView().findViewById(R.id.textViewReinigungCount);
                    textViewReinigungCount.setText(String.valueOf(locationCount));
                }
                }
            });
        }
        if (object instanceof Department) {
            this.departmentCount++;
            ((SyncActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        TextView textViewDepartmentCount = getView().findViewById(R.id.textViewDepartmentCount);
                        textViewDepartmentCount.setText(String.valueOf(departmentCount));
                    }
                }
            });
        }
        if (object instanceof Category) {
            this.categoryCount++;
            ((SyncActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        TextView textViewCategoryCount = getView().findViewById(R.id.textViewCategoryCount);
                        textViewCategoryCount.setText(String.valueOf(categoryCount));
                    }
                }
            });
        }
        if (object instanceof Fragen) {
            this.fragenCount++;
            ((SyncActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        TextView textViewFragenCount = getView().findViewById(R.id.textViewFragenCount);
                        textViewFragenCount.setText(String.valueOf(fragenCount));
                    }
                }
            });
        }
    }

    /**
     * Starts a run: the base class stores the database and sets started, then the chain begins
     * with the login.
     */
    @Override
    public void startSync(LocalDatabase database) {
        super.startSync(database);

        this._setStatus("Synchronisierung wird gestartet...");
        this._startNextService(null);
    }

    /**
     * User cancellation: marks the run finished, then cancels each service that was created and
     * has not completed yet; services of steps not reached are null and are skipped.
     */
    @Override
    public void cancelSync() {
        super.cancelSync();
        this._setStatus("Synchronisierung abgebrochen.");

        //cancel alle Services
        if (this.loginService != null && this.loginService.isCompleted() == false)
            this.loginService.cancel();
        if (this.locationService != null && this.locationService.isCompleted() == false)
            this.locationService.cancel();
        if (this.departmentService != null && this.departmentService.isCompleted() == false)
            this.departmentService.cancel();
        if (this.categoryService != null && this.categoryService.isCompleted() == false)
            this.categoryService.cancel();
        if (this.fragenService != null && this.fragenService.isCompleted() == false)
            this.fragenService.cancel();
    }

    /**
     * A fixed guest user is inserted into the local database and placed in the fragment arguments
     * under "user" only when the stored "isGuest" value is exactly the string "true". A missing or
     * different value leaves both unchanged.
     */
    private void setGuestUser(){
        SharedPreferences sharedPref = this.getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
        String isGuest = sharedPref.getString("isGuest", null);
        if(isGuest != null && isGuest.equals("true")) {
            AppUser user = new AppUser();
            user.setId(123456);
            user.setFullName("Gast User");
            user.setUserName("Gast");
            user.setPassword("gast");
            this._getLocalDatabase().insert(user);

            getArguments().putSerializable("user",user);
        }
    }

    /**
     * secureActivityExit receives a listener that cancels the sync before finishing the activity;
     * if the call itself returns true, the activity finishes at once without that cancel.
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
     * Fixed subtitle describing the download direction of this fragment.
     */
    public String getSubTitle(){
        return "Stammdaten auf mobiles Gerät herunterladen";
    }
}
