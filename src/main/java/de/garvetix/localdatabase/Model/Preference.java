/*
 * A settings entry that can be stored in the local database. Its field map starts from
 * Model.FIELDS and adds the two string fields, so the inherited fields stay part of every
 * Preference.
 */
package de.garvetix.localdatabase.Model;

import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.StringField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One stored setting: the name of a SharedPreferences entry and its value.
 */
public class Preference extends Model {
    /**
     * Keyed by property name and built once in the static block below; it is read-only, so puts on
     * it throw.
     */
    public static final Map<String, Field> FIELDS;

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    static {
        // The copy leaves Model.FIELDS untouched; a key already in the parent map would be
        // replaced by the entry put here.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("name", new StringField("name", "name", null));
        fields.put("value", new StringField("value", "value", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
}
