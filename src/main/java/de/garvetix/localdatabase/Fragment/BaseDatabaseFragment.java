/*
 * Holds a LocalDatabase that is set from outside and exposes it to subclasses; the fragment itself
 * never opens or closes it.
 */
package de.garvetix.localdatabase.Fragment;

import android.annotation.SuppressLint;

import de.garvetix.baseapp.Fragment.BaseFragment;
import de.garvetix.localdatabase.LocalDatabase;

@SuppressLint("NewApi")
public abstract class BaseDatabaseFragment extends BaseFragment {
    private LocalDatabase database;

    public void setLocalDatabase(LocalDatabase database)
    {
        this.database = database;
    }

    protected LocalDatabase _getLocalDatabase() {
        return database;
    }
}
