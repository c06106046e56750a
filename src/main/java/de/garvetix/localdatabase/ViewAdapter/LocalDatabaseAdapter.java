/*
 * Base list adapter that fills its protected data list with model rows from a LocalDatabase. Each
 * load variant merges the caller's WHERE fields with a fixed base condition, builds index groups
 * and connectors, and replaces data with the result of findList. It always applies the base
 * sorting and then notifies observers. Without a database, load yields an empty list. getCount,
 * getItem and getItemId read data, so they reflect only the last load or reset.
 */
package de.garvetix.localdatabase.ViewAdapter;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.Metadata.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LocalDatabaseAdapter<T extends Model> extends BaseAdapter
{
    private Context         context;
    private Class<T>        modelClass;
    private LocalDatabase   database;

    /**
     * These are parallel arrays: baseConditionArgs[i] is the value for baseConditionFields[i], and
     * both are merged into every load. They start empty so the length checks in load never meet
     * null.
     */
    private String[]        baseConditionFields;
    private String[]        baseConditionArgs;
    private String[]        baseSortFields;
    private String[]        baseSortDirections;

    /**
     * Each load or reset replaces this list instead of changing it; subclasses read it after load.
     */
    protected List<T>data;

    public LocalDatabaseAdapter(Context context, LocalDatabase database, Class<T> modelClass)
    {
        this(context, modelClass);
        this.database   = database;
    }

    /**
     * Leaves database null. Until setLocalDatabase is called, load gives an empty list and
     * getDatabaseCount gives 0.
     */
    public LocalDatabaseAdapter(Context context, Class<T> modelClass)
    {
        this.context    = context;
        this.modelClass = modelClass;
        this.data       = new ArrayList<>();

        baseConditionFields = new String[0];
        baseConditionArgs   = new String[0];
        baseSortFields      = new String[0];
        baseSortDirections  = new String[0];
    }

    public void reset()
    {
        this.data   = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void load()
    {
        // Delegates to the three-argument load, so a subclass override of that method is the one
        // that runs.
        this.load(new String[0], new String[0], " AND ");
    }

    public void load(String[] fields, String[] args)
    {
        this.load(fields, args, "AND");
    }

    /**
     * The caller's fields form one group paired with connector; the base fields form a second
     * group paired with "AND".
     */
    public void load(String[] fields, String[] args, String connector)
    {
        if(this.database != null)
        {
            if((this.baseConditionFields.length > 0) && (fields.length > 0))
            {

                // Each index row is as long as the larger field set so that either group fits;
                // unused slots stay -1.
                int fieldLength  = fields.length > this.baseConditionFields.length ? fields.length
                        : this.baseConditionFields.length;

                int[][] conditions  = new int[2][fieldLength];

                int[] baseRow    = new int[fieldLength];
                int[] fieldRow    = new int[fieldLength];

                Arrays.fill(baseRow, -1);
                Arrays.fill(fieldRow, -1);

                List<String> mergedFields  = new ArrayList<>();
                List<String> mergedArgs  = new ArrayList<>();

                for(int i = 0; i < this.baseConditionFields.length; i++)
                {
                    mergedFields.add(this.baseConditionFields[i]);
                    mergedArgs.add(this.baseConditionArgs[i]);
                    // Base fields come first in the merged lists. Example: base ["active"] and
                    // fields ["name","city"] give merged [active, name, city], row 0 [0,-1], row 1
                    // [1,2] and connectors [AND, connector].
                    baseRow[i]   = i;
                }
                for(int i = 0; i < fields.length; i++)
                {
                    mergedFields.add(fields[i]);
                    mergedArgs.add(args[i]);
                    fieldRow[i]   = this.baseConditionFields.length + i;
                }

                conditions[0]    = baseRow;
                conditions[1]    = fieldRow;

                // There is one connector per index row, in the same order as the rows.
                String[] mergedConnectors  = new String[]{ "AND", connector };

                this.data   = this.database.findList(this.modelClass, mergedFields.toArray(new String[0]),
                        mergedArgs.toArray(new String[0]), conditions, mergedConnectors, this.baseSortFields,
                        this.baseSortDirections);
            }
            else if(fields.length > 0)
            {
                // Without base fields, no index groups are passed and only the caller's connector
                // goes with the fields.
                String[] connectors  = new String[]{ connector };

                this.data    = this.database.findList(this.modelClass, fields, args, new int[0][],
                        connectors, this.baseSortFields, this.baseSortDirections);
            }
            else if( this.baseConditionFields.length > 0)
            {
                String[] connectors  = new String[]{ connector} ;

                this.data    = this.database.findList(this.modelClass, baseConditionFields, baseConditionArgs,
                        new int[0][], connectors, this.baseSortFields, this.baseSortDirections);
            }
            else
            {
                this.data   = this.database.findList(this.modelClass, new String[0], new String[0], new int[0][],
                        new String[0], this.baseSortFields, this.baseSortDirections);
            }
        }
        else
        {
            this.data   = new ArrayList<>();
        }

        Log.d("debug", "adapter data length: " + String.valueOf(this.data.size()));
        this.notifyDataSetChanged();
    }


    /**
     * Like the three-argument load, but the caller gives its own index groups over fields, with -1
     * in unused slots, and one connector per group.
     */
    public void load(String[] fields, String[] args, int[][] conditions, String[] connectors)
    {
        if(this.database != null)
        {
            if((this.baseConditionFields.length > 0) && (fields.length > 0))
            {
                int fieldLength  = fields.length > this.baseConditionFields.length ? fields.length
                        : this.baseConditionFields.length;

                // Adds one extra row in front for the base group; every row starts filled with -1.
                int[][] mergedConditions  = new int[conditions.length + 1][fieldLength];
                for(int i = 0; i < mergedConditions.length; i++)
                {
                    int[] row = new int[fieldLength];
                    Arrays.fill(row, -1);
                    mergedConditions[i]   = row;
                }

                int[] baseRow     = mergedConditions[0];


                List<String> mergedFields  = new ArrayList<>();
                List<String> mergedArgs  = new ArrayList<>();

                for(int i = 0; i < this.baseConditionFields.length; i++)
                {
                    mergedFields.add(this.baseConditionFields[i]);
                    mergedArgs.add(this.baseConditionArgs[i]);
                    baseRow[i]   = i;
                }
                for(int i = 0; i < fields.length; i++)
                {
                    mergedFields.add(fields[i]);
                    mergedArgs.add(args[i]);
                }

                // Caller indexes point into fields, and adding the base count moves them to the
                // same fields in the merged list. Example: base ["active"], fields ["a","b"] and
                // conditions [[0,1]] give rows [0,-1] and [1,2]. Each caller row must be no longer
                // than fieldLength, or the write throws ArrayIndexOutOfBoundsException.
                for(int i = 0; i < conditions.length; i++)
                {
                    int[] fieldRow    = mergedConditions[i + 1];
                    for(int j = 0; j < conditions[i].length; j++)
                    {
                        if(conditions[i][j] != -1)
                        {
                            fieldRow[j]   = conditions[i][j] + this.baseConditionFields.length;
                        }
                    }
                }

                // Puts "AND" for the base group in front so the connectors stay aligned with the
                // rows.
                String[] mergedConnectors    = new String[connectors.length + 1];
                mergedConnectors[0]   = "AND";
                for(int i = 0; i < connectors.length; i++)
                {
                    mergedConnectors[i + 1]   = connectors[i];
                }

                this.data   = this.database.findList(this.modelClass, mergedFields.toArray(new String[0]),
                        mergedArgs.toArray(new String[0]), mergedConditions, mergedConnectors, this.baseSortFields,
                        this.baseSortDirections);
            }
            else if(fields.length > 0)
            {
                this.data   = this.database.findList(this.modelClass, fields, args, conditions,
                        connectors, this.baseSortFields,
                        this.baseSortDirections);
            }
            else if(this.baseConditionFields.length > 0)
            {
                // Caller groups index fields, which is empty here, so they are dropped. The first
                // caller connector, or "AND" if none is given, goes with the base fields.
                String[] baseConnectors  = connectors.length == 0 ? new String[]{ "AND" } : new String[]{ connectors[0]} ;

                this.data   = this.database.findList(this.modelClass, this.baseConditionFields,
                        this.baseConditionArgs, new int[0][], baseConnectors, this.baseSortFields,
                        this.baseSortDirections);
            }
            else
            {
                this.data   = this.database.findList(this.modelClass, new String[0], new String[0], new int[0][],
                        new String[0], this.baseSortFields, this.baseSortDirections);
            }
        }
        else
        {
            this.data   = new ArrayList<>();
        }

        Log.d("debug", "adapter data length: " + String.valueOf(this.data.size()));
        this.notifyDataSetChanged();
    }


    /**
     * Counts rows matching only the base condition, so the result can differ from getCount after a
     * filtered load.
     */
    public int getDatabaseCount()
    {
        if(database == null) {
            return 0;
        }
        return this.database.count(this.modelClass, this.baseConditionFields, this.baseConditionArgs);
    }


    public Context getContext()
    {
        return this.context;
    }


    public int getPosition(T item)
    {
        // Uses the model's equals and returns -1 when the item is not in the current data.
        return this.data.indexOf(item);
    }

    @Override
    public int getCount()
    {
        return this.data.size();
    }

    @Override
    public T getItem(int position)
    {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The model's id goes through intValue before being widened back to long.
        return this.data.get(position).getId().intValue();
    }

    public void setLocalDatabase(LocalDatabase localDatabase)
    {
        // Takes effect at the next load; the current data is kept.
        this.database   = localDatabase;
    }

    /**
     * Set the base SQL condition WHERE fields and values for a database search. Make sure, that the
     * WHERE and parameter array contain exactly the same number of elements.
     *
     * @param whereFields   depicting the WHERE fields in an SQL query
     * @param whereArgs     depicting the WHERE parameter values in an SQL query
     */
    public void setBaseCondition(String[] whereFields, String[] whereArgs)
    {
        // Both arrays are stored as given, not copied, and are used from the next load on. Passing
        // null would fail the length checks in load.
        this.baseConditionFields    = whereFields;
        this.baseConditionArgs      = whereArgs;
    }

    /**
     * Set the SQL sorting parameter for database queries. Both arrays must contain the same number
     * of elements. Element semantics: column name = sort, ASC | DESC
     *
     * @param sortFields    depicting the ORDER BY columns in an SQL query
     * @param sortCondition depicting the ORDER BY sort condition in an SQL query
     */
    public void setBaseSorting(String[] sortFields, String[] sortCondition)
    {
        this.baseSortFields     = sortFields;
        this.baseSortDirections = sortCondition;
    }
}
