/*
 * Stores a Boolean model field as an integer column and converts in both directions, so a null
 * field and a null column stay null.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class BooleanField extends Field {
    public BooleanField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        Integer intValue = record.getInt(getColumnName());
        Boolean value = null;
        // Any non-zero integer reads as true: a stored 5 gives true and 0 gives false.
        if (intValue != null) {
            value = (intValue != 0);
        }
        reflectField.set(model, value);
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        Boolean value = (Boolean)reflectField.get(model);
        Integer intValue = null;
        if (value != null) {
            // Only 1 and 0 are written, so non-null fields keep the column to those two values.
            intValue = value ? 1 : 0;
        }
        values.put(getColumnName(), intValue);
    }
}
