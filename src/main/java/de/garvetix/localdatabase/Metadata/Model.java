/*
 * Base class for persisted objects. Each subclass exposes a public static FIELDS map of Field
 * metadata, which getFieldMap reads by reflection and re-keys by Java field name. Field-name
 * lookups go through that map, and getDatabaseValueAsString reads the raw column text from the
 * attached ActiveRecord. Equality and hash code follow the integer id once it is set.
 */
package de.garvetix.localdatabase.Metadata;

import android.util.Log;

import de.garvetix.localdatabase.Record.ActiveRecord;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Model implements Serializable {
    /**
     * Transient, so the record is not part of the serialized form.
     */
    private transient ActiveRecord activeRecord;

    /**
     * Holds only the id column. Class.getField also finds inherited public fields, so a subclass
     * without its own FIELDS resolves to this map.
     */
    public static final Map<String, Field> FIELDS;
    private Integer id;

    static {
        Map<String, Field> fields = new HashMap<>();
        fields.put("id", new IntField("id", "id", null));

        FIELDS = Collections.unmodifiableMap(fields);
    }

    protected ActiveRecord getActiveRecord() {
        return activeRecord;
    }

    /**
     * Builds a new map on every call, keyed by each Field's field name rather than the source
     * map's key. Dummy fields are left out unless includeDummy is true. A missing or inaccessible
     * FIELDS turns into a RuntimeException.
     */
    public static Map<String, Field> getFieldMap(Class<? extends Model> modelClass, boolean includeDummy) {
        try {
            Map<String, Field> fields = (Map<String, Field>)modelClass.getField("FIELDS").get(null);
            Map<String, Field> filteredFields = new HashMap<>();
            for (Field field : fields.values()) {
                if (field.isDummy() && !includeDummy) {
                    continue;
                }
                filteredFields.put(field.getFieldName(), field);
            }
            return filteredFields;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new RuntimeException("Model class " + modelClass.getName() + " missing FIELDS constant.", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("FIELDS constant in model class " + modelClass.getName() + " must be public.", e);
        }
    }

    public static Map<String, Field> getFieldMap(Class<? extends Model> modelClass) {
        return getFieldMap(modelClass, false);
    }

    public String getDatabaseValueAsString(String fieldName) {
        String columnName = getFieldMetadata(fieldName).getColumnName();
        return getActiveRecord().getString(columnName);
    }

    /**
     * Includes dummy fields, so relations on the id column can still be looked up. An unknown name
     * throws.
     */
    public Field getFieldMetadata(String fieldName) {
        Map<String, Field> fieldMap = getFieldMap(getClass(), true);
        if (!fieldMap.containsKey(fieldName)) {
            throw new RuntimeException("Model class " + getClass().getName() + " does not have a field named " + fieldName + ".");
        }

        return fieldMap.get(fieldName);
    }

    /**
     * Throws ClassCastException if the named field is not a Relation.
     */
    public Relation getRelationMetadata(String fieldName) {
        return (Relation)getFieldMetadata(fieldName);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Model) {
            Model m = (Model) o;
            // If either side has no id, only the same instance compares equal.
            if (m.id == null || id == null) {
                return super.equals(o);
            }
            Log.d("debug", "other model id: " + String.valueOf(m.id));
            Log.d("debug", "this model id: " + String.valueOf(id));

            if (m.id.intValue() == id.intValue()) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Matches equals: models with the same id share a hash code.
     */
    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
}
