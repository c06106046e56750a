/*
 * Persists an image file reference as an absolute path string, using ImageFileHelper. read wraps a
 * non-null column path in a helper on the model, and write stores the absolute path of the
 * helper's file, or null when there is no helper.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Helper.ImageFileHelper;
import de.garvetix.localdatabase.Record.ActiveRecord;

public class ImageField extends Field {
    public ImageField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        final String path = record.getString(getColumnName());
        // When the column is null, the model field is not touched, so any value it already held
        // survives the read.
        if (path != null) {
            reflectField.set(model, new ImageFileHelper(path, ImageFileHelper.INIT_FILE));
        }
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        ImageFileHelper helper = (ImageFileHelper)reflectField.get(model);
        String path = null;
        if (helper != null) {
            path = helper.getFile().getAbsolutePath();
        }
        values.put(getColumnName(), path);
    }
}
