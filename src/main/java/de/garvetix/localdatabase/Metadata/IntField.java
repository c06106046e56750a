/*
 * Copies an Integer model field to and from its column unchanged. Relation builds on this class
 * for foreign-key columns, and Model uses it for the shared id field.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class IntField extends Field {
    public IntField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        Integer value = record.getInt(getColumnName());
        reflectField.set(model, value);
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        // A null field writes a null column value.
        Integer value = (Integer) reflectField.get(model);
        values.put(getColumnName(), value);
    }
}
