/*
 * Base metadata for one persisted model attribute, pairing a database column name with the Java
 * field name and a display label. Subclasses convert between the column value (in an ActiveRecord
 * or ContentValues) and the reflected Java field. getConditionValue and isDummy have pass-through
 * defaults that subclasses may override.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;
import android.content.Context;

import de.garvetix.localdatabase.Record.ActiveRecord;

public abstract class Field {
    private String columnName;
    private String fieldName;
    private String displayName;

    public Field(String columnName, String fieldName, String displayName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.displayName = displayName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFieldName() { return fieldName; }

    public String getDisplayName() { return displayName; }

    public abstract void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException;

    public abstract void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException;

    /**
     * The default leaves query text unchanged. DateTimeField overrides it to turn dates into
     * milliseconds.
     */
    public String getConditionValue(String value, Context context) {
        return value;
    }

    public boolean isDummy() { return false; }
}
