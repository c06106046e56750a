/*
 * A model for tests with one column of each field type and a relation to Location through
 * location_id. TABLE is the SQL that creates its table. The static block builds FIELDS from
 * Model.FIELDS plus one entry per column, keyed by the member name, and then makes it read-only.
 * The two helper methods hand the relation metadata stored under 'location' to the active record,
 * to get the single related row or a count.
 */
package de.garvetix.localdatabase;

import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.localdatabase.Helper.FileHelper;
import de.garvetix.localdatabase.Helper.ImageFileHelper;
import de.garvetix.localdatabase.Metadata.BLOBField;
import de.garvetix.localdatabase.Metadata.BooleanField;
import de.garvetix.localdatabase.Metadata.DateTimeField;
import de.garvetix.localdatabase.Metadata.DoubleField;
import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.FileField;
import de.garvetix.localdatabase.Metadata.ImageField;
import de.garvetix.localdatabase.Metadata.IntField;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.localdatabase.ViewAdapter.LocalDatabaseItemInterface;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A caller's model with one field of each type; its table is field_sample. */
public class FieldSample extends Model implements LocalDatabaseItemInterface {
    /**
     * In each field below the first constructor argument is the column in this statement and the
     * second the member. The relation shows the difference: its column is location_id and its
     * member is location.
     */
    public static final String TABLE = "CREATE TABLE field_sample (id INTEGER PRIMARY KEY, count INTEGER, label TEXT,"
            + " amount REAL, done INTEGER, at INTEGER, data BLOB, document TEXT, photo TEXT, location_id INTEGER)";
    /**
     * Shared by every instance and filled once in the static block.
     */
    public static final Map<String, Field> FIELDS;

    public Integer count;
    public String label;
    public Double amount;
    public Boolean done;
    public Date at;
    public byte[] data;
    public FileHelper document;
    public ImageFileHelper photo;
    public Location location;

    static {
        // Starts from a copy, so the inherited entries stay in the map while Model.FIELDS itself
        // is left unchanged.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("count", new IntField("count", "count", null));
        fields.put("label", new StringField("label", "label", null));
        fields.put("amount", new DoubleField("amount", "amount", null));
        fields.put("done", new BooleanField("done", "done", null));
        fields.put("at", new DateTimeField("at", "at", null));
        fields.put("data", new BLOBField("data", "data", null));
        fields.put("document", new FileField("document", "document", null));
        fields.put("photo", new ImageField("photo", "photo", null));
        // Location.class and 'id' name the related model and the column that location_id is
        // matched against.
        fields.put("location", new Relation("location_id", "location", Location.class, "id", null));
        // Wrapped read-only so no caller can change metadata that all instances share.
        FIELDS = Collections.unmodifiableMap(fields);
    }

    public String getItemText() {
        // The label serves as the item text, and is null while unset.
        return label;
    }

    /** The related location as the loaded row gives it. */
    public Location relatedLocation() {
        // The relation is looked up under 'location', its key in FIELDS, not under the column
        // name.
        return (Location) getActiveRecord().getRelatedSingle(getRelationMetadata("location"));
    }

    /** Counts the related locations, with further conditions when any are given. */
    public int countLocations(String[] columns, String[] values) {
        // An empty columns array counts every related location with no further condition. A null
        // array throws a NullPointerException here.
        if (columns.length == 0) {
            return getActiveRecord().countRelatedList(getRelationMetadata("location"));
        }
        return getActiveRecord().countRelatedList(getRelationMetadata("location"), columns, values);
    }
}
