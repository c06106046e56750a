/*
 * Holds a task with a description and an Integer type, read from webservice JSON. The description
 * arrives under "frage" and the type under check_contenttype_id. FIELDS adds description, type and
 * a reinigungTaskLinks relation to ReinigungTaskLink on top of the base Model map.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.IntField;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReinigungTask extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private String description;
    private Integer type;
    //endregion

    //region Constructors
    public ReinigungTask() {
        super();
    }

    public ReinigungTask(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        try {
            switch (name) {
                case "id":
                    setId(reader.nextInt());
                    break;
                case "frage":
                    // The JSON key is "frage", while the property and its FIELDS entry are named
                    // description.
                    description = reader.nextString();
                    break;
                case "check_contenttype_id":
                    // nextString also returns a JSON number as text, so both 3 and "3" become
                    // Integer 3 through parseInt. A JSON null throws IllegalStateException, caught
                    // below, and type stays null.
                    type =Integer.parseInt(reader.nextString());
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
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return this.type;
    }
    //endregion

    //region Model
    static {
        // Copies the base Model map, so inherited entries stay alongside this class's three
        // additions before the map is frozen.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("description", new StringField("description", "description", null));
        fields.put("type", new IntField("type", "type", null));
        fields.put("reinigungTaskLinks", new Relation("id", "reinigungTaskLinks", ReinigungTaskLink.class, "reinigung_task_id", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
