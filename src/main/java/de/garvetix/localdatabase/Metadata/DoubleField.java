/*
 * Moves a Double model field to and from its database column unchanged. read sets the field from
 * the record through reflection, write puts it into the ContentValues, and each direction logs the
 * value.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;
import android.util.Log;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class DoubleField extends Field {
    public DoubleField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        Double value = record.getDouble(getColumnName());
        Log.d("debug", "read double from database: " + value);
        reflectField.set(model, value);
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        // Reflection boxes a primitive double, so this cast also works for double-typed fields.
        Double value = (Double)reflectField.get(model);
        Log.d("debug", "write double to database: " + value);
        values.put(getColumnName(), value);
    }
}
