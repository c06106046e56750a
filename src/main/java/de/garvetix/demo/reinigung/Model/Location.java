/*
 * Models a location with a name and a link to its Department. JSON supplies only the department
 * id, so readProperty creates a Department stub holding that id. Otherwise getDepartment loads the
 * related row lazily through the department relation in FIELDS and caches it.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Location extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private Department department;
    private String name;
    //endregion

    //region Constructors
    public Location() {
        super();
    }

    public Location(JsonReader reader) throws IOException {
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
                case "name":
                    this.name = reader.nextString();
                    break;
                // The JSON carries a department id under check_bereiche_id, and a new Department
                // holding only that id is stored. getDepartment then returns this stub, with name
                // and the other fields null, instead of loading from the database.
                case "check_bereiche_id":
                    department = new Department();
                    department.setId(reader.nextInt());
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
    public void setDepartment(Department department) {
        this.department = department;
    }

    public Department getDepartment() {
        // Loads through the active record only while the field is null, then keeps the result;
        // setDepartment(null) makes the next call load again. The "department" key must match the
        // Relation entry in FIELDS.
        if (department == null)
            department = getActiveRecord().getRelatedSingle(getRelationMetadata("department"));
        return this.department;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
    //endregion

    //region Model
    static {
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("department", new Relation("department_id", "department", Department.class, "id", null));
        fields.put("name", new StringField("name", "name", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
