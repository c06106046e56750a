/*
 * Holds one table row as a ContentValues map and finds rows related to it through the
 * LocalDatabase given at construction. The put and get methods write and read that map. The
 * relation methods read the value of the Relation's local column from the map. They then ask the
 * database for rows of the related model whose related column holds that value, and return a list,
 * its first element or a count.
 */
package de.garvetix.localdatabase.Record;

import android.content.ContentValues;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActiveRecord implements Serializable
{
    private ContentValues   contentValues;
    private LocalDatabase   database;


    public ActiveRecord(LocalDatabase database)
    {
        contentValues   = new ContentValues();
        this.database   = database;
    }

    public ActiveRecord(LocalDatabase database, ContentValues contentValues)
    {
        // The caller's map is kept, not copied, so later puts also change it.
        this.contentValues  = contentValues;
        this.database       = database;
    }

    public void put(String columnName, String value)
    {
        this.contentValues.put(columnName, value);
    }

    public void put(String columnName, Integer value)
    {
        this.contentValues.put(columnName, value);
    }

    public void put(String columnName, Long value)
    {
        this.contentValues.put(columnName, value);
    }

    public void put(String columnName, Double value)
    {
        this.contentValues.put(columnName, value);
    }

    public void put(String columnName, byte[] value)
    {
        this.contentValues.put(columnName, value);
    }

    /**
     * Returns null when the column is absent. Like the other getters it relies on ContentValues
     * conversion, so a stored Integer 5 reads here as "5".
     */
    public String getString(String columnName)
    {
        return this.contentValues.getAsString(columnName);
    }


    public byte[] getByteArray(String columnName)
    {
        return this.contentValues.getAsByteArray(columnName);
    }

    public Integer getInt(String columnName)
    {
        return this.contentValues.getAsInteger(columnName);
    }

    public Long getLong(String columnName)
    {
        return this.contentValues.getAsLong(columnName);
    }

    public Double getDouble(String columnName)
    {
        return this.contentValues.getAsDouble(columnName);
    }


    /**
     * Takes the first row of getRelatedList, or returns null when none match.
     */
    public <T extends Model> T getRelatedSingle(Relation relation)
    {
        List<T> result = getRelatedList(relation);
        if(result != null && result.size() != 0)
        {
            return result.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * For example, a local column "customer_id" holding 7 and a related column "id" give
     * findList(relatedClass, ["id"], ["7"]). The result is cast unchecked, so T must match the
     * relation's model class.
     */
    public <T extends Model> List<T> getRelatedList(Relation relation)
    {
        Class<? extends Model>  modelClass      = relation.getRelatedModelClass();
        String                  relatedColumn   = relation.getRelatedColumnName();
        String                  columnValue     = getString(relation.getColumnName());

        // Check that columnValue does not relate to an empty record
        if( columnValue == null ||
            columnValue.equals("0") ||
            columnValue.equals("")) {

            // A null, "0" or empty key stands for no related row, so no query is made.
            return new ArrayList<>();
        }

        return (List<T>) database.findList(modelClass, new String[]{relatedColumn}, new String[]{columnValue});
    }

    public int countRelatedList(Relation relation)
    {
        Class<? extends Model>  modelClass      = relation.getRelatedModelClass();
        String                  relatedColumn   = relation.getRelatedColumnName();
        String                  columnValue     = getString(relation.getColumnName());
        // Counts with the key as read, without the null, "0" or empty check that getRelatedList
        // makes.
        return database.count(modelClass, new String[]{relatedColumn}, new String[]{columnValue});
    }

    public int countRelatedList(Relation relation, String[] columnName, String[] columnValue)
    {
        Class<? extends Model>  modelClass          = relation.getRelatedModelClass();
        String                  relatedColumnName   = relation.getRelatedColumnName();
        String                  relatedColumnValue  = getString(relation.getColumnName());

        // Appends the relation key as one more condition, so ["status"], ["open"] becomes
        // ["status", relatedColumn], ["open", key]. Both arrays must be non-null and of equal
        // length so that names and values stay paired.
        String[] columnNameComplete     = Arrays.copyOf(columnName, columnName.length + 1);
        columnNameComplete[columnNameComplete.length - 1]   = relatedColumnName;

        String[] columnValueComplete     = Arrays.copyOf(columnValue, columnValue.length+ 1);
        columnValueComplete[columnValueComplete.length- 1]   = relatedColumnValue;

        return database.count(modelClass, columnNameComplete, columnValueComplete);
    }
}
