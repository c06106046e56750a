package de.garvetix.localdatabase.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein BaseFormActivity ist eine Activity, die das Erzeugen oder Editieren von Objekten erlaubt.
 *
 * Technisch gesehen ist ein Form-Activity ein DatabaseActivity, welches wiederum das zugrundeliegende
 * Objekt aufweckt und in ein Layout einsetzt. Änderungen werden validiert, in das Objekt übernommen
 * und anschließend in der Datenbank gespeichert.
 *
 * @param <T> Das Model mit der das FormActivity arbeitet.
 */
public abstract class BaseFormActivity<T extends Model> extends BaseDatabaseActivity {

    /**
     * mode starts at 0, so it reads as MODE_NEW until onStart has looked at the intent.
     */
    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;

    private T object;
    private List<String> errorList;
    private int mode;
    private boolean fillView = true;

    /**
     * Returniert das Model-Objekt, das von diesem Formular benuzt wird.
     * @return Model-Objekt
     */
    public T getObject() {
        return object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();

        if(mode == MODE_NEW) inflater.inflate(R.menu.new_object_menu, menu);
        else if(mode == MODE_EDIT) inflater.inflate(R.menu.edit_object_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Errors are cleared first, so each save attempt reports only its own validation.
        // onFillModel runs only after validation passed, so a rejected save leaves the object
        // untouched. Only the first error is shown.
        if(item.getItemId() == R.id.actionSave)
        {
            errorList.clear();

            this.onValidate(object);

            if(errorList.size() > 0) {
                showValidateMessage(errorList.get(0));
            }
            else
            {
                this.onFillModel(object);
                this.getLocalDatabase().save(object);
                this.onSave(object);
            }

            // The save item is always consumed here, even when validation fails.
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Wenn wir von einem anderen Fenster zurück kommen, sollen die View Fields beim nächsten
        //Öffnen der Datenbank nicht neu befüllt werden.
        fillView = false;
    }

    /**
     * Erstellen eines neuen Objektes bei Bedarf
     */
    protected abstract T _constructObject();

    /**
     * Methode, die automatisch beim Aktualisieren der Ansicht aufgerufen wird.
     * @param object Objekt, das eine Ansicht erzeugt.
     */
    protected abstract void onFillView(T object);

    /**
     * Methode, die aufgerufen wird, wenn das Speichern des Objektes ausgelöst worden ist.
     * Hier werden die Feldwerte in das Objekt gefüllt.
     * @param object Ein Model, in welchen die von den View Fields gewählten Selektionen gespeichent werden sollen.
     */
    protected abstract void onFillModel(T object);

    /**
     * Methode, die aufgerufen wird, wenn das Speichern abgeschlossen wurde.
     * @param object Das persistente Model, welches soeben in der Datenbank gespeichet wurde.
     */
    protected abstract void onSave(T object);

    /**
     * Methode, die das Validieren der Felder übernimmt.
     * @param object
     */
    protected abstract void onValidate(T object);

    /**
     * Methode, die zum löschen des Objektes aufgerufen wird.
     * @param object Das Model, das gelöscht werden soll.
     */
    protected abstract void onDelete(T object);

    @Override
    public void onStart() {
        super.onStart();

        //anhand des Intent-Objects wird ermittelt, ob wir einen Datensatz übergeben bekommen haben.
        Intent intent = this.getIntent();

        //unter dem Schlüssel 'object' erhoffen wir uns ein Objekt übergeben zu bekommen.
        if(intent.hasExtra("object")) {
            object = (T)intent.getSerializableExtra("object");
            // An object passed under "object" is edited; without it a fresh one from
            // _constructObject is created.
            mode = MODE_EDIT;
        }else {
            object = this._constructObject();
            mode = MODE_NEW;
        }
    }

    /**
     * Fügt einen Fehler der Error List hinzu. Nachdem die #onValidate-Methode fertig ist, wird
     * ggf. automatisch eine Fehlermeldung ausgegeben.
     * @param message
     */
    protected void addValidationError(String message) {
        errorList.add(message);
    }

    /**
     * Standardverhalten für die Anzeige von Fehlermeldungen. Alternative Methoden können hier
     * vorgegeben werden.
     * @param message
     */
    protected void showValidateMessage(String message) {
        //die Activity zeigt ein gewöhnliches Toast an.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDatabaseOpen() {
        //hier holen wir das Objekt aus der Datenbank.
        if(object.getId() != null) {
            this.getLocalDatabase().wakeup(object);
        }

        // fillView suppresses exactly one refill after returning from another activity, then
        // resets, so later opens fill the view again.
        if(fillView) onFillView(object);
        else fillView = true;
    }

    @Override
    public void onDatabaseClose() {

    }

    /**
     * Ist das EditText input leer, wird dies als Fehler betrachtet und eine ensprechende Nachricht mit Aufruf von #addValidationError.
     * @param input
     */
    public boolean checkEditText(EditText input, String message) {
        // Whitespace-only input counts as empty.
        if(input.getText().toString().trim().equals(""))
        {
            // When several checks fail, the last failing field keeps the focus while the first
            // message is shown.
            input.requestFocus();
            addValidationError(message);

            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Ist keine Selektion im Spinner ausgewählt, so wird dies als Fehler betrachtet und eine ensprechende Nachricht mit #addValidationError
     * @param spinner
     * @param message
     * @return
     */
    public boolean checkSpinner(Spinner spinner, String message) {
        if(spinner.getSelectedItem() == null)
        {
            spinner.requestFocus();
            addValidationError(message);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Ist die Eingabe im Editfeld keine korrekte Ganzahl, wird dies als Fehler betrachtet.
     * @param input
     * @param message
     * @return
     */
    public boolean checkInt(EditText input, String message) {
        // Accepts an optional sign followed by digits: "+12" and "-3" pass, "1.5", "" and " "
        // fail. The length is not limited, so passing does not guarantee the value fits in an int.
        if(!input.getText().toString().trim().matches("^[+-]?\\d+$") )
        {
            input.requestFocus();
            addValidationError(message);
            return false;
        }
        else
        {
            return true;
        }
    }

    public int getMode() {
        return this.mode;
    }
}
