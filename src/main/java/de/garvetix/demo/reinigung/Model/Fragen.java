/*
 * Holds a named entry with a sort number, built from webservice JSON through readProperty and
 * listed for the local database through FIELDS. Its shape matches Category.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.IntField;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Fragen extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private String name;
    private int sort;
    //endregion

    //region Constructors
    public Fragen() {
        super();
    }

    public Fragen(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // Each known key takes one value, and unknown keys are skipped. A JSON null under "id"
        // makes nextInt throw IllegalStateException; the catch skips that value, so setId is never
        // called for it. A numeric string such as "7" still parses through nextInt.
        try {
            switch (name) {
                case "id":
                    setId(reader.nextInt());
                    break;
                case "name":
                    this.name = reader.nextString();
                    break;
                case "sort":
                    this.sort = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            reader.skipValue();
        }
    }
    //endregion

    //region "Properties"
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
    //endregion

    //region Model
    static {
        // Builds on a copy of the base Model map, adds name and sort, then freezes it so the
        // static map cannot be altered later.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("name", new StringField("name", "name", null));
        fields.put("sort", new IntField("sort", "sort", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
