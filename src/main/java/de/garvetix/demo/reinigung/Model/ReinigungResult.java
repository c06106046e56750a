/*
 * Holds one recorded result for a Location: start, fill and sync dates, a Boolean result, text
 * fields, an image string with content type and a list of ReinigungResultTask rows. Its
 * readProperty takes nothing from JSON, so a reader-built instance gets none of these fields from
 * this override. The location and taskResults getters load lazily through the Relation entries
 * named in FIELDS and cache what they receive.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.BooleanField;
import de.garvetix.localdatabase.Metadata.DateTimeField;
import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReinigungResult extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private Location location;
    private Date dateStart;
    private Date dateFill;
    private Date dateSync;
    private String remark;
    /**
     * A Boolean object, so unset, true and false are three distinct states here, unlike the
     * primitive synced.
     */
    private Boolean result;
    private List<ReinigungResultTask> taskResults;
    /**
     * Primitive, so a fresh instance starts with synced false; FIELDS holds a BooleanField for it.
     */
    private boolean synced;
    private String erfasser;
    private String kategorie;
    private String bereich;
    private String freitext;
    private Date erfasst_datetime;
    private String lokalitaet;
    private String frage;
    private String bild;
    private String content_type;

    public String getErfasser() {
        return erfasser;
    }

    public void setErfasser(String erfasser) {
        this.erfasser = erfasser;
    }

    public String getFrage() {
        return frage;
    }

    public void setFrage(String frage) {
        this.frage = frage;
    }

    public Date getErfasst_datetime() {
        return erfasst_datetime;
    }

    public void setErfasst_datetime(Date erfasst_datetime) {
        this.erfasst_datetime = erfasst_datetime;
    }

    //endregion

    //region Constructors
    public ReinigungResult() {
        super();
    }

    public ReinigungResult(JsonReader reader) throws IOException {
        super(reader);
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // No key is handled: every property value is skipped, so the JSON constructor sets none of
        // this class's own fields.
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
    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        // Asks the active record for the related Location only while the field is null, then
        // caches it; setLocation(null) makes the next call load again. The "location" key must
        // match the Relation entry in FIELDS.
        if (location == null)
            location = getActiveRecord().getRelatedSingle(getRelationMetadata("location"));
        return this.location;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateStart() {
        return this.dateStart;
    }

    public void setDateFill(Date dateFill) {
        this.dateFill = dateFill;
    }

    public Date getDateFill() {
        return this.dateFill;
    }

    public void setDateSync(Date dateSync) {
        this.dateSync = dateSync;
    }

    public Date getDateSync() {
        return this.dateSync;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return this.result;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    /**
     * Loaded once through the taskResults relation and cached. There is no setter, so after the
     * first non-null load the same list object is returned on every call.
     */
    public List<ReinigungResultTask> getTaskResults() {
        if (taskResults == null)
            this.taskResults = getActiveRecord().getRelatedList(getRelationMetadata("taskResults"));
        return this.taskResults;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getKategorie() {
        return kategorie;
    }

    public void setKategorie(String kategorie) {
        this.kategorie = kategorie;
    }

    public String getBereich() {
        return bereich;
    }

    public void setBereich(String bereich) {
        this.bereich = bereich;
    }

    public String getFreitext() {
        return freitext;
    }

    public void setFreitext(String freitext) {
        this.freitext = freitext;
    }


    public String getLokalitaet() {
        return lokalitaet;
    }

    public void setLokalitaet(String lokalitaet) {
        this.lokalitaet = lokalitaet;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getBild() {
        return bild;
    }

    public void setBild(String bild) {
        this.bild = bild;
    }
    //endregion

    //region Model
    static {
        // Starts from a copy of the base Model map. The keys are the Java property names that
        // getRelationMetadata and the getters use.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("location", new Relation("reinigung_id", "location", Location.class, "id", null));
        fields.put("dateStart", new DateTimeField("date_start", "dateStart", null));
        fields.put("dateFill", new DateTimeField("date_fill", "dateFill", null));
        fields.put("dateSync", new DateTimeField("date_sync", "dateSync", null));
        fields.put("erfasst_datetime", new DateTimeField("erfasst_datetime", "erfasst_datetime", null));
        fields.put("result", new BooleanField("result", "result", null));
        fields.put("bild",new StringField("bild","bild", null));
        fields.put("content_type",new StringField("content_type","content_type", null));
        fields.put("freitext", new StringField("freitext", "freitext", null));
        fields.put("kategorie", new StringField("kategorie", "kategorie", null));
        fields.put("lokalitaet", new StringField("lokalitaet", "lokalitaet", null));
        fields.put("bereich", new StringField("bereich", "bereich", null));
        fields.put("erfasser", new StringField("erfasser", "erfasser", null));
        // Uses the reversed pair of names from ReinigungResultTask's reinigungResult relation: id
        // here against reinigung_result_id there, so both sides describe the same link.
        fields.put("taskResults", new Relation("id", "taskResults", ReinigungResultTask.class, "reinigung_result_id", null));
        fields.put("synced", new BooleanField("synced", "synced", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
