/*
 * Describes one link between a cleaning task and a location, with optional reference bounds and a
 * sort position, for both the local database and the web service. FIELDS maps each property to its
 * column for the local database layer, while readProperty fills the same state from web service
 * JSON. The two sources use different keys for the task reference (reinigung_task_id in FIELDS,
 * check_fragen_id in JSON). Related objects arrive either as id-only stubs from JSON or, for the
 * task, are loaded lazily from the database.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.DoubleField;
import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.IntField;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReinigungTaskLink extends WebserviceObjectModel {
    private Location location;
    private ReinigungTask reinigungTask;
    private Double refValueMin;
    private Double refValueMax;
    private int sort;


    /**
     * Column metadata for the local database layer, keyed by property name; each entry pairs that
     * name with its column, e.g. refValueMin with ref_value_min.
     */
    public static final Map<String, Field> FIELDS;
    static {
        // Starts from a copy of the base Model fields so the inherited columns stay mapped; the
        // result is wrapped read-only so callers cannot alter the shared metadata.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("location", new Relation("check_main_id", "location", Location.class, "id", null));
        fields.put("reinigungTask", new Relation("reinigung_task_id", "reinigungTask",ReinigungTask.class, "id", null));
        fields.put("refValueMin", new DoubleField("ref_value_min", "refValueMin", null));
        fields.put("refValueMax", new DoubleField("ref_value_max", "refValueMax", null));
        fields.put("sort", new IntField("sort", "sort", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }

    public ReinigungTaskLink() {
        super();
    }

    public ReinigungTaskLink(JsonReader reader) throws IOException {
        super(reader);
    }

    /**
     * Handles one JSON property whose value the reader is positioned at; every branch consumes
     * exactly one value so the reader stays in step for the next property.
     */
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        try {
            switch (name) {
                case "id": {
                    setId(reader.nextInt());
                    break;
                }

                // Relations arrive as bare ids, so only a stub holding the id is built here, not a
                // loaded Location.
                case "check_main_id": {
                    location = new Location();
                    location.setId(reader.nextInt());
                    break;
                }

                case "check_fragen_id": {
                    reinigungTask = new ReinigungTask();
                    reinigungTask.setId(reader.nextInt());
                    break;
                }

                // The JSON names min_val and max_val differ from the ref_value_min and
                // ref_value_max columns in FIELDS.
                case "min_val": {
                    refValueMin = reader.nextDouble();
                    break;
                }

                case "max_val": {
                    refValueMax = reader.nextDouble();
                    break;
                }

                case "sort": {
                    sort = reader.nextInt();
                    break;
                }


                // Unknown properties must still be consumed, or the next nextName call would fail.
                default: {
                    reader.skipValue();
                    break;
                }
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
            reader.skipValue();
        }
    }

    public void setReinigungTask(ReinigungTask reinigungTask) {
        this.reinigungTask=reinigungTask;
    }

    /**
     * Loads the task through the active record only while the field is null and caches it
     * afterwards; a link parsed from JSON already holds an id-only stub, so no lookup happens for
     * it.
     */
    public ReinigungTask getReinigungTask() {
        if (reinigungTask == null) {
            reinigungTask = getActiveRecord().getRelatedSingle(getRelationMetadata("reinigungTask"));
        }

        return reinigungTask;
    }

    public void setRefValueMin(Double refValueMin){
        this.refValueMin=refValueMin;
    }

    public Double getRefValueMin(){
        return refValueMin;
    }

    public void setRefValueMax(Double refValueMax){
        this.refValueMax=refValueMax;
    }

    public Double getRefValueMax(){
        return refValueMax;
    }

    public void setSort(int sort){
        this.sort=sort;
    }

    public int getSort(){
        return sort;
    }

    /**
     * Unlike getReinigungTask, returns only what was set or parsed and never queries the database.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
