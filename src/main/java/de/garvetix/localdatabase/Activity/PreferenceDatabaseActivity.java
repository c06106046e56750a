package de.garvetix.localdatabase.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.Model.Preference;

import java.util.List;

/**
 * Settings screen whose values live in SharedPreferences and are copied into Preference rows of
 * the database when the screen stops.
 */
public abstract class PreferenceDatabaseActivity extends BaseDatabaseActivity {
    private PreferenceFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.reloadContent();
        this.setSubtitle("Einstellungen");

        // The database must stay open past super.onStop, because onStop below still writes to it
        // and then closes it itself.
        autoCloseDatabase(false);
    }

    /**
     * Liefert das Fragment, das beim Laden des Inhalts als Einstellungsfenster eingesetzt wird.
     * @return Ein Fragmentklasse, welche das Einstellungsfenster bereitstellt.
     */
    public abstract PreferenceFragment setupFragment();

    /**
     * Ermittelt den Namen der SharedPreferences, aus denen die Werte der Variablen gelesen werden.
     * @return
     */
    public abstract String getPreferenceCategoryName();

    /**
     * Liste der Variablennamen, welche das PreferenceActivity verwalten soll.
     * @return
     */
    public abstract List<String> getVariables();

    public void reloadContent() {
        mainFragment = this.setupFragment();

        // The fragment replaces the whole content area, so each reload discards the previous
        // fragment.
        this.getFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();

        this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Beim Verlassen werden die Werte der Variablen in der Datenbank gespeichert.
     */
    @Override
    public void onStop() {
        super.onStop();

        LocalDatabase database = this.getLocalDatabase();

        if(database != null && database.isOpen())
        {
            // Saves one Preference per variable name: an existing row with that name is updated,
            // otherwise a new one is created. A variable missing from the SharedPreferences is
            // stored with a null value.
            for(String variable: this.getVariables()) {
                String[] filterAttributes = {"name"};
                String[] filterValues = {variable};

                Preference toSave = database.findSingle(Preference.class, filterAttributes, filterValues);

                if(toSave == null) {
                    toSave = new Preference();
                    toSave.setName(variable);
                }

                toSave.setValue(this.getSharedPreferences(this.getPreferenceCategoryName(), Context.MODE_PRIVATE).getString(variable, null));

                database.save(toSave);
            }
            this.closeDatabase();
        }
        else
        {
            // A database that is not open here means nothing was saved.
            Toast.makeText(this, "Keine Berechtigungen für den externen Speicher zum Ablegen der Datenbankdaten.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDatabaseOpen() {

    }

    @Override
    public void onDatabaseClose() {

    }
}
