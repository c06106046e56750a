/*
 * Hosts the sync screen and shows the download or the upload fragment, as chosen by the intent's
 * "action" extra (1 or 2; any other value shows neither). The database is opened by hand in
 * onStart, and onDatabaseOpen then places the fragment. onStop closes the database only when the
 * active fragment has not started or has finished, so a running sync keeps its database. Leaving
 * during an unfinished sync needs confirmation, and confirming cancels the sync first.
 */
package de.garvetix.demo.reinigung;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.garvetix.demo.reinigung.Fragment.SyncDownloadFragment;
import de.garvetix.demo.reinigung.Fragment.SyncFragment;
import de.garvetix.demo.reinigung.Fragment.SyncUploadFragment;
import de.garvetix.localdatabase.Activity.BaseDatabaseActivity;

public class SyncActivity extends BaseDatabaseActivity {

    public final static int ACTION_DOWNLOAD = 1;
    public final static int ACTION_UPLOAD = 2;

    public final static int REQUEST_CODE = 10010;

    private SyncDownloadFragment syncDownloadFragment;
    private SyncUploadFragment syncUploadFragment;
    private SyncFragment activeFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // Set Sync fragments
        syncDownloadFragment = new SyncDownloadFragment();
        Bundle syncDownloadBundle = new Bundle();
        syncDownloadFragment.setArguments(syncDownloadBundle);
        syncUploadFragment = new SyncUploadFragment();

        // The database is opened and closed manually
        autoOpenDatabase(false);
        autoCloseDatabase(false);
    }

    @Override
    public void onBackPressed() {
        if(secureActivityExit(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activeFragment.cancelSync();
                SyncActivity.super.onBackPressed();
            }
        })) {
            // Runs only when secureActivityExit reports the sync complete; otherwise leaving waits
            // for the dialog's "Ja", which cancels the sync and then goes back.
            super.onBackPressed();
        }
    }

    public void onStop() {
        super.onStop();
        if(activeFragment != null && (!activeFragment.isStarted() || activeFragment.isFinished())) {
            closeDatabase();
        }
    }

    public void onStart() {
        super.onStart();
        // If the database cannot be opened, the activity shows a toast and finishes without a sync
        // fragment.
        if(!openDatabase()) {
            Toast.makeText(this, "Synchronisierung konnte nicht durchgeführt werden da die Datenbank nicht geöffnet werden konnte.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onDatabaseOpen() {
        activateSyncFragment();
    }

    public void onDatabaseClose() {
    }




    private void _activateFragment(SyncFragment syncFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.contentFrame, syncFragment);
        fragmentTransaction.commit();
        // activeFragment is set at once even though the commit runs later, so the subtitle and
        // later checks already use the new fragment.
        this.activeFragment = syncFragment;
        setSubtitle(this.activeFragment.getSubTitle());
    }

    public void activateSyncFragment() {
        Log.d("debug", String.valueOf(getIntent().getIntExtra("action", 0)));
        if(getIntent().getIntExtra("action", 0) == ACTION_DOWNLOAD) {
            _activateFragment(syncDownloadFragment);
        } else if(getIntent().getIntExtra("action", 0) == ACTION_UPLOAD) {
            _activateFragment(syncUploadFragment);
        }
    }

    /**
     * Starts the active fragment's sync with this activity's database; an active fragment must
     * have been placed first.
     */
    public void startActiveFragment() {
        activeFragment.startSync(getLocalDatabase());
    }

    /**
     * Returns true when there is no active fragment or it has finished. Otherwise it shows a
     * Ja/Nein warning, runs exitHandler on Ja, does nothing on Nein, and returns false.
     */
    public boolean secureActivityExit(DialogInterface.OnClickListener exitHandler) {
        boolean isCompleted = activeFragment == null || activeFragment.isFinished();
        if(!isCompleted) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Warnung");
            alertDialogBuilder.setMessage("Der Synchronisierungsvorgang ist noch nicht abgeschlossen. Möchten Sie den Prozess wirklich beenden?");
            alertDialogBuilder.setPositiveButton("Ja", exitHandler);
            alertDialogBuilder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.show();
        }
        return isCompleted;
    }
}
