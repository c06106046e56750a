/*
 * Describes a foreign-key column that points at a column of another model class. Reading always
 * clears the Java field, and writing stores the related model's id. A relation whose own column is
 * "id" counts as a dummy, so getFieldMap leaves it out unless dummies are requested.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;

import de.garvetix.localdatabase.Record.ActiveRecord;

public class Relation extends IntField {
    private Class<? extends Model> relatedModelClass;
    private String relatedColumnName;

    public Relation(String columnName, String fieldName,
                    Class<? extends Model> relatedModelClass, String relatedColumnName, String displayName) {
        super(columnName, fieldName, displayName);
        this.relatedModelClass = relatedModelClass;
        this.relatedColumnName = relatedColumnName;
    }

    public Class<? extends Model> getRelatedModelClass() {
        return relatedModelClass;
    }

    public String getRelatedColumnName() {
        return relatedColumnName;
    }

    /**
     * Related models are not loaded; the field is cleared instead.
     */
    @Override
    public void read(final ActiveRecord activeRecord, final Model model, java.lang.reflect.Field reflectField) {
        // Any IllegalAccessException is printed and swallowed, so read never throws.
        try {
            reflectField.set(model, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        // Only a Java field typed as a Model subclass is written. For any other type, no value is
        // put for this column.
        if (Model.class.isAssignableFrom(reflectField.getType())) {
            Model relatedModel = (Model)reflectField.get(model);
            Integer relatedModelId = null;
            if (relatedModel != null) {
                relatedModelId = relatedModel.getId();
            }
            values.put(getColumnName(), relatedModelId);
        }
    }

    @Override
    public boolean isDummy() {
        return getColumnName().equals("id");
    }
}
