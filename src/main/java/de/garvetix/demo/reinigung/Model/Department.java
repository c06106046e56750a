/*
 * Describes a department with a name, farbe, bild and content_type, all kept as strings.
 * readProperty copies matching JSON keys into them. FIELDS lists the same four properties on top
 * of the base Model entries for the local database.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Department extends WebserviceObjectModel {
    //region Fields
    @SuppressWarnings("WeakerAccess")
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private String name;
    /**
     * These are stored as plain strings; nothing here parses or checks their content.
     */
    private String farbe;
    private String bild;
    private String content_type;
    //endregion

    //region Constructors
    public Department() {
        super();
    }

    public Department(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // Every case consumes one value so the next property lines up, and unknown keys are
        // skipped. A null or an object under "bild" makes nextString throw IllegalStateException.
        // The catch logs it and skips the value, so bild keeps its previous value.
        try {
            switch (name) {
                case "id":
                    setId(reader.nextInt());
                    break;
                case "name":
                    this.name = reader.nextString();
                    break;
                case "farbe":
                    this.farbe = reader.nextString();
                    break;
                case "bild":
                    this.bild = reader.nextString();
                    break;
                case "content_type":
                    this.content_type = reader.nextString();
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

    public String getFarbe() {
        return farbe;
    }

    public void setFarbe(String farbe) {
        this.farbe = farbe;
    }

    public String getBild() {
        return bild;
    }

    public void setBild(String bild) {
        this.bild = bild;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }
    //endregion

    //region Model
    static {
        // Each key matches the Java field name, including content_type, and is the same string as
        // the JSON key read above. The first Field argument repeats it too.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("name", new StringField("name", "name", null));
        fields.put("farbe", new StringField("farbe", "farbe", null));
        fields.put("bild", new StringField("bild", "bild", null));
        fields.put("content_type", new StringField("content_type", "content_type", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
