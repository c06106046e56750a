/*
 * Copies a String model field to and from its text column without conversion. It reads through the
 * record's string getter and writes through ContentValues, where a null field becomes a null
 * column value.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class StringField extends Field {
    public StringField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        reflectField.set(model, record.getString(getColumnName()));
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        String value = (String)reflectField.get(model);
        values.put(getColumnName(), value);
    }
}
