/*
 * Stores a file reference as its absolute path string. read wraps a non-null column path in a
 * FileHelper set on the model. write takes the helper's file and puts its absolute path, or null,
 * into the ContentValues.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Helper.FileHelper;
import de.garvetix.localdatabase.Record.ActiveRecord;

public class FileField extends Field {
    public FileField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        String path = record.getString(getColumnName());
        // A null column leaves the model field as it was rather than clearing it.
        if (path != null) {
            reflectField.set(model, new FileHelper(path, FileHelper.INIT_FILE));
        }
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        FileHelper helper = (FileHelper)reflectField.get(model);
        String path = null;
        if (helper != null) {
            path = helper.getFile().getAbsolutePath();
        }
        values.put(getColumnName(), path);
    }
}
