/*
 * Holds a named category with a sort number, filled from webservice JSON by readProperty and
 * described to the local database through FIELDS.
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

public class Category extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private String name;
    private int sort;
    //endregion

    //region Constructors
    public Category() {
        super();
    }

    public Category(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // The id, name and sort keys each consume one value, and other keys are skipped. If a
        // value has the wrong token type, such as sort given as JSON null, nextInt throws
        // IllegalStateException. The catch then skips that value, and sort keeps its default of 0.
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
        // Copies the base Model map before adding name and sort, so inherited entries are kept.
        // Callers cannot change the wrapped map.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("name", new StringField("name", "name", null));
        fields.put("sort", new IntField("sort", "sort", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
