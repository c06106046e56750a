/*
 * Maps a byte-array model field to a database column. read copies the record's bytes for the
 * column into the model through reflection, and write puts the model's array into the
 * ContentValues under the same column name.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class BLOBField extends Field {
    public BLOBField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        byte[] value = record.getByteArray(getColumnName());
        reflectField.set(model, value);
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        byte[] value = (byte[])reflectField.get(model);
        // The array is stored as given, and a null field goes in as a null column value.
        values.put(getColumnName(), value);
    }
}
