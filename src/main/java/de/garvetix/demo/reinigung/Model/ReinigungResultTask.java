/*
 * Holds the outcome of one task inside a ReinigungResult: a nullable Boolean result, a name, a
 * sort value and links to the parent result and a ReinigungTaskLink. readProperty ignores JSON
 * input. Both links load lazily through the Relation entries in FIELDS and are cached on first
 * access.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.BooleanField;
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

public class ReinigungResultTask extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private ReinigungResult reinigungResult;
    private ReinigungTaskLink reinigungTaskLink;
    private Boolean result;
    private String name;
    /**
     * Integer rather than int, so sort can be null until set, and getSort may return null.
     */
    private Integer sort;
    //endregion

    //region Constructors
    public ReinigungResultTask() {
        super();
    }

    public ReinigungResultTask(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // Every property is skipped, so the JSON constructor fills none of this class's own
        // fields.
        try {
            switch (name) {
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
    public void setReinigungResult(ReinigungResult reinigungResult) {
        this.reinigungResult = reinigungResult;
    }

    public ReinigungResult getReinigungResult() {
        // Loads the parent result only while the field is null and then caches it;
        // setReinigungResult(null) makes the next call load again. The "reinigungResult" key must
        // match the Relation in FIELDS.
        if (reinigungResult == null)
            reinigungResult = getActiveRecord().getRelatedSingle(getRelationMetadata("reinigungResult"));
        return this.reinigungResult;
    }

    public void setReinigungTaskLink(ReinigungTaskLink reinigungTaskLink) {
        this.reinigungTaskLink = reinigungTaskLink;
    }

    public ReinigungTaskLink getReinigungTaskLink() {
        // Same lazy pattern as getReinigungResult, keyed by "reinigungTaskLink". If the active
        // record returns null the field stays null, so the next call asks again.
        if (reinigungTaskLink == null)
            reinigungTaskLink = getActiveRecord().getRelatedSingle(getRelationMetadata("reinigungTaskLink"));
        return this.reinigungTaskLink;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
    //endregion

    //region Model
    static {
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        // Pairs with ReinigungResult's taskResults relation, which names reinigung_result_id on
        // this side and id on the other.
        fields.put("reinigungResult", new Relation("reinigung_result_id", "reinigungResult", ReinigungResult.class, "id", null));
        fields.put("reinigungTaskLink", new Relation("reinigung_task_link_id", "reinigungTaskLink", ReinigungTaskLink.class, "id", null));
        fields.put("result", new BooleanField("result", "result", null));
        fields.put("name", new StringField("name", "name", null));
        fields.put("sort", new IntField("sort", "sort", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
