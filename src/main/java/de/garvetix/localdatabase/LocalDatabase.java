/*
 * Stores Model subclasses in SQLite tables and loads them back by reflection. The constructor only
 * keeps a helper; open() fetches the writable SQLiteDatabase on an AsyncTask and assigns it on the
 * main thread just before onDatabaseOpen, so finders, writes and transactions must wait for that
 * callback. Finders turn field paths into a SELECT over the model's table, adding a LEFT JOIN for
 * each relation named in a dotted path, and pass the LIKE values as ? arguments. Each row is
 * copied into an ActiveRecord, then into the model's fields through Field.read, and the record is
 * stored in the model's activeRecord field.
 */
package de.garvetix.localdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.garvetix.localdatabase.Helper.DatabaseHelper;
import de.garvetix.localdatabase.Helper.InternalDatabaseHelper;
import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.Relation;
import de.garvetix.localdatabase.Record.ActiveRecord;
import de.garvetix.localdatabase.Structure.Structure;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDatabase {
    /**
     * Null until DatabaseOpenTask delivers it; every query and write dereferences it.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Map<String, Integer> modelUsageCount;
    private LocalDatabaseListener listener;

    /**
     * Opens nothing; the helper is asked for a database only when open() runs.
     */
    public LocalDatabase(Structure structure, LocalDatabaseListener listener) {
        this.helper = new InternalDatabaseHelper(structure);
        this.listener = listener;
        this.modelUsageCount = new HashMap<>();
    }

    /**
     * Returns at once. The database is usable only after onDatabaseOpen, because AsyncTask
     * delivers the result later on the main thread, and execute must also be called from that
     * thread.
     */
    public void open() {
        new DatabaseOpenTask().execute();
    }

    /**
     * Notifies the listener synchronously after closing the helper. The database field keeps its
     * old reference, so isOpen relies on that SQLiteDatabase reporting itself closed.
     */
    public void close() {
        this.helper.close();
        this.listener.onDatabaseClose();
    }

    /* -------------------------------------------- *
     *     QUERY BUILDER                            *
     * -------------------------------------------- */

    private String _joinList(List<String> list, String delimiter) {
        // Puts the delimiter only between items: [a, b, c] with ", " gives "a, b, c", a single
        // item gives it alone, and an empty list gives an empty string.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size();) {
            result.append(list.get(i));
            i++;
            if (i < list.size()) {
                result.append(delimiter);
            }
        }
        return result.toString();
    }

    /**
     * generates a table name from a given class name
     *
     * in order to do so we first parse the class name - that includes the namespace
     * and the class name in camel case - into its pure name. After that this name - for example
     * 'DemoItem' or 'PetClass' - will be split up into the several words. The words will be connected
     * by using an underscore and finally converted to lower case.
     *
     * @param clazz the model class
     * @return the table name
     */
    private String _tableNameForClass(Class clazz) {
        String className[] = clazz.getName().split("\\.");
        String pureClassName = className[className.length - 1]; // Only use the last part of the split string

        // Example: PetClass becomes Pet_Class and then pet_class. An uppercase run is not split,
        // so MyURLParser becomes my_urlparser, and a nested class keeps its $ because only dots
        // are split on.
        return pureClassName.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }

    /**
     * Collects the declared fields, private ones included, of every class from clz up to but not
     * including Object, keyed by simple name.
     */
    private Map<String, java.lang.reflect.Field> _getInheritedClassFields(Class<?> clz) {
        Map<String, java.lang.reflect.Field> result = new HashMap<>();
        Class<?> currentClass = clz;
        while (currentClass != null && currentClass != Object.class) {
            for (java.lang.reflect.Field field : currentClass.getDeclaredFields()) {
                // Superclasses are visited later, so when a subclass and a superclass declare the
                // same name, the superclass field wins.
                result.put(field.getName(), field);
            }
            currentClass = currentClass.getSuperclass();
        }
        return result;
    }

    /**
     * Turns each path in fieldPaths into a quoted table.column reference and returns them in the
     * same order, so indexes from matchGroups and positions in orderTypes refer to the same
     * entries. It also appends one LEFT JOIN to fromTables for each relation crossed; an identical
     * join text is added only once, so two paths through the same relation share a join.
     */
    private List<String> _parseFieldStrings(Class<? extends Model> mainTableClass, String[] fieldPaths, List<String> fromTables) {
        List<String> whereClause = new ArrayList<>();
        for (int i = 0; i < fieldPaths.length; i++) {
            String[] parts = fieldPaths[i].split("\\.");

            if (parts.length > 1) {
                Class currentTableClass = mainTableClass;

                for (int j = 0; j < parts.length; j++) {
                    // the last part names a field, every part before it names a relation
                    Map<String, Field> table = Model.getFieldMap(currentTableClass, true);

                    // Example: for the path a.b.c, a and b are looked up as relations, each hop
                    // switching to the related class, and c is resolved in the last class. The
                    // name id needs no map entry, while any other final name must be in the map.
                    if (j+1 == parts.length) {
                        // the fieldName points to a real field
                        if (parts[j].equals("id")) {
                            whereClause.add("\"" + _tableNameForClass(currentTableClass) + "\".\"id\"");
                        } else {
                            Field field = table.get(parts[j]);
                            whereClause.add("\"" + _tableNameForClass(currentTableClass) + "\".\"" + field.getColumnName() + "\"");
                        }
                    } else {
                        // the fieldName points to a relation

                        Log.d("debug", currentTableClass.getName());
                        for (String key : table.keySet()) {
                            Log.d("debug", key);
                        }
                        Log.d("debug", currentTableClass.getName());
                        Log.d("debug", parts[j]);
                        // The cast requires every part before the last to name a Relation in the
                        // current class's map.
                        Relation relatedTable = (Relation) table.get(parts[j]);
                        Class relatedModelClass = relatedTable.getRelatedModelClass();

                        String relatedTableName = _tableNameForClass(relatedModelClass);

                        List<String> joinClause = new ArrayList<>();
                        joinClause.add("LEFT JOIN");
                        joinClause.add("\"" + relatedTableName + "\"");
                        joinClause.add("ON");
                        // The join links the current table's relation column to the related
                        // table's related column, both qualified by the plain table name without
                        // aliases.
                        joinClause.add("\"" + _tableNameForClass(currentTableClass) + "\".\"" + relatedTable.getColumnName() + "\"");
                        joinClause.add("=");
                        joinClause.add("\"" + relatedTableName + "\".\"" + relatedTable.getRelatedColumnName() + "\"");

                        String joinClauseString = _joinList(joinClause, " ");

                        if (fromTables.indexOf(joinClauseString) == -1) {
                            fromTables.add(joinClauseString);
                        }

                        // update the class used for the next iteration
                        currentTableClass = relatedModelClass;
                    }
                }
            } else {
                Map<String, Field> table = Model.getFieldMap(mainTableClass);

                if (fieldPaths[i].equals("id")) {
                    whereClause.add("\""
                            + _tableNameForClass(mainTableClass)
                            + "\".\"id\""
                    );
                } else {
                    Field field = table.get(fieldPaths[i]);
                    // A plain name with no mapped field is used verbatim as the column name, so
                    // raw column names also work here.
                    if (field == null) {
                        whereClause.add("\""
                                + _tableNameForClass(mainTableClass)
                                + "\".\"" + fieldPaths[i] + "\""
                        );
                    } else {
                        whereClause.add("\""
                                + _tableNameForClass(mainTableClass)
                                + "\".\"" + field.getColumnName() + "\""
                        );
                    }
                }
            }
        }
        return whereClause;
    }

    /**
     * Builds a SELECT over the main table's mapped columns, a FROM with joins, an optional WHERE
     * of LIKE ? tests and an optional ORDER BY. Joined tables only filter or sort and add no
     * selected columns.
     */
    private String _buildQuery(Class<? extends Model> clazz, String[] fields, int[][] matchGroups, String[] operators, String[] orderFields, String[] orderTypes) {
        String tableName = _tableNameForClass(clazz);
        Map<String, Field> modelFields = Model.getFieldMap(clazz);

        List<String> query = new ArrayList<>();
        List<String> qSelect = new ArrayList<>();
        List<String> fromTables = new ArrayList<>();
        List<String> tmpList = new ArrayList<>();
        List<String> orderByClause = new ArrayList<>();

        query.add("SELECT"); // collect the parts of the select statement

        // Only the main table's columns are selected, so findList can look columns up by name
        // without clashes from joined tables.
        for (Field field : modelFields.values()) {
            qSelect.add("\"" + tableName + "\".\"" + field.getColumnName() + "\"");
        }

        query.add(_joinList(qSelect, ","));
        query.add("\nFROM");

        // build the FROM clause including the joins

        fromTables.add("\"" + tableName + "\"");

        List<String> whereClause = _parseFieldStrings(clazz, fields, fromTables);
        // Order paths are parsed before the FROM list is joined below, so any joins they need are
        // included too.
        List<String> orderClause = _parseFieldStrings(clazz, orderFields, fromTables);

        query.add(_joinList(fromTables, " \n"));

        // build the WHERE clause
        if (whereClause.size() > 0) {
            query.add("\nWHERE");
            Log.d("debug", "where clause size: " + String.valueOf(whereClause.size()));
            // Example: fields {name, street, city}, matchGroups {{0,1},{2}} and operators {OR}
            // give (t.name LIKE ? OR t.street LIKE ?) AND (t.city LIKE ?). Placeholders follow the
            // group order, so args must be listed in that order, and a field that is in no group
            // gets no placeholder.
            if (matchGroups.length != 0) {
                List<String> tmpQuery = new ArrayList<>();
                for (int j = 0 ; j < matchGroups.length; j++) {
                    Log.d("debug", "group index: " + String.valueOf(j));
                    int[] group = matchGroups[j];

                    tmpList.clear();

                    for (int k = 0; k < group.length; k++) {
                        int fieldIndex = group[k];
                        Log.d("debug", "group field index is: " + String.valueOf(fieldIndex));
                        // An index of -1 is skipped, so groups of different sizes can be padded.
                        if (fieldIndex != -1) {
                            Log.d("debug", "group field name is: " + whereClause.get(fieldIndex));
                            tmpList.add(whereClause.get(fieldIndex) + " LIKE ?");
                        }
                    }

                    Log.d("debug", "group operator length: " + String.valueOf(operators.length));
                    // Group j uses operators[j] when it exists, otherwise operators[0], and AND
                    // when no operators are given; the groups themselves are always joined by AND.
                    if (operators.length == 0) {
                        tmpQuery.add("(" + _joinList(tmpList, " AND ") + ")");
                    } else if (operators.length > j) {
                        tmpQuery.add("(" + _joinList(tmpList, " " + operators[j] + " ") + ")");
                    } else {
                        tmpQuery.add("(" + _joinList(tmpList, " " + operators[0] + " ") + ")");
                    }
                    Log.d("debug", "group token is: " + tmpQuery.get(tmpQuery.size() - 1));
                }

                query.add(_joinList(tmpQuery, " AND "));
            } else {
                // first add a placeholder for each field to query parameter
                for (String field : whereClause) {
                    // With LIKE, % and _ in an argument act as wildcards, and SQLite compares
                    // ASCII letters without regard to case.
                    tmpList.add(field + " LIKE ?");
                }

                if (operators.length == 0) {
                    query.add(_joinList(tmpList, " AND "));
                } else {
                    query.add(_joinList(tmpList, " " + operators[0] + " "));
                }
            }
        }

        // build the ORDER clause
        if (orderClause.size() > 0) {
            query.add("\nORDER BY");
            for (int i = 0; i < orderClause.size(); i++) {
                // orderTypes needs an entry for each order field, such as ASC or DESC, because it
                // is appended as it stands.
                orderByClause.add(orderClause.get(i) + " " + orderTypes[i]);
            }
            query.add(_joinList(orderByClause, ", "));
        }

        return _joinList(query, " "); // build the final query statement string
    }

    /* -------------------------------------------- *
     *     F I N D E R S                            *
     * -------------------------------------------- */

    public <T extends Model> T findSingle(Class<T> clazz, String id) {
        // Matches the id column with LIKE against the given text.
        return findSingle(clazz, new String[]{"id"}, new String[]{id}, new int[][]{}, new String[]{}, new String[]{}, new String[]{});
    }

    public <T extends Model> T findSingle(Class<T> clazz, String[] conditions, String[] args) {
        return findSingle(clazz, conditions, args, new int[][]{}, new String[]{}, new String[]{}, new String[]{});
    }

    public <T extends Model> T findSingle(Class<T> clazz, String[] conditions, String[] args, int[][] matchGroups, String[] operators) {
        return findSingle(clazz, conditions, args, matchGroups, operators, new String[]{}, new String[]{});
    }

    public <T extends Model> T findSingle(Class<T> clazz, String[] conditions, String[] args, int[][] matchGroups, String[] operators, String[] orderFields, String[] orderTypes) {
        // Loads every matching row and keeps the first; without order fields SQLite does not
        // define which row comes first.
        List<T> result =  findList(clazz, conditions, args, matchGroups, operators, orderFields, orderTypes);
        if (result.size() == 0) {
            return null; // no matching record
        } else {
            return result.get(0);
        }
    }

    public <T extends Model> List<T> findList(Class<T> clazz) {
        // With no fields there is no WHERE clause, so every row of the table is returned.
        return findList(clazz, new String[] {}, new String[] {}, new int[][]{}, new String[]{}, new String[]{}, new String[]{});
    }

    public <T extends Model> List<T> findList(Class<T> clazz, String[] fields, String[] args) {
        return findList(clazz, fields, args, new int[][]{}, new String[]{}, new String[]{}, new String[]{});
    }

    public <T extends Model> List<T> findList(Class<T> clazz, String[] fields, String[] args, int[][] matchGroups, String[] operators) {
        return findList(clazz, fields, args, matchGroups, operators, new String[]{}, new String[]{});
    }

    public <T extends Model> List<T> findList(Class<T> clazz, String[] fields, String[] args, int[][] matchGroups, String[] operators, String[] orderFields, String[] orderTypes) {
        String query = _buildQuery(clazz, fields, matchGroups, operators, orderFields, orderTypes);
        Log.d("local_database", query);

        List<T> result = new ArrayList<>();
        Map<String, Field> modelFields = Model.getFieldMap(clazz);

        Map<String, java.lang.reflect.Field> classFields = _getInheritedClassFields(clazz);

        // rawQuery binds args to the ? placeholders in the order _buildQuery emitted them, so
        // their count must equal the number of placeholders.
        Cursor cursor = database.rawQuery(query, args);
        cursor.moveToFirst();

        // For an empty result isAfterLast is already true, so the loop is skipped and an empty
        // list is returned.
        while (!cursor.isAfterLast()) {
            ActiveRecord activeRecord = new ActiveRecord(this);
            try {
                // Models need a public no-argument constructor. A reflection failure prints the
                // trace and drops only that row, and the loop goes on to the next one.
                T instance = clazz.getConstructor().newInstance();

                for (Field field : modelFields.values()) {
                    String fieldName = field.getColumnName();
                    // The column is found by column name, while the Java field is found by the
                    // metadata's field name, and the two may differ.
                    int columnIndex = cursor.getColumnIndex(fieldName);

                    _readColumn(cursor, columnIndex, fieldName, activeRecord);

                    java.lang.reflect.Field classField = classFields.get(field.getFieldName());
                    classField.setAccessible(true);
                    field.read(activeRecord, instance, classField);
                }
                // The class hierarchy must declare a field named activeRecord; it receives the
                // values read for this row.
                java.lang.reflect.Field recordField = classFields.get("activeRecord");
                recordField.setAccessible(true);
                recordField.set(instance, activeRecord);

                result.add(instance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    public <T extends Model> int count(Class<T> clazz, String[] fields, String[] args) {
        // Uses the same WHERE as findList but without groups, operators or order, so all fields
        // are joined by AND. The rows are fetched and counted through getCount rather than with
        // COUNT.
        String query = _buildQuery(clazz, fields, new int[][]{}, new String[]{}, new String[]{}, new String[]{});

        Cursor cursor = database.rawQuery(query, args);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /* -------------------------------------------- *
     *     P E R S I S T E N C E                    *
     * -------------------------------------------- */

    public void insert(Model model) {
        try {
            // Writes every mapped field into ContentValues through Field.write and inserts one
            // row; unlike save, this method does not copy the new row id into the model.
            Map<String, Field> fields = Model.getFieldMap(model.getClass());
            Map<String, java.lang.reflect.Field> classFields = _getInheritedClassFields(model.getClass());

            ContentValues values = new ContentValues();
            for (Field field : fields.values()) {
                java.lang.reflect.Field classField = classFields.get(field.getFieldName());
                classField.setAccessible(true);
                field.write(model, classField, values);
            }
            database.insert(
                    _tableNameForClass(model.getClass()),
                    null,
                    values
            );

            // The record is built from the values just written, not read back from the table.
            ActiveRecord activeRecord = new ActiveRecord(this, values);
            java.lang.reflect.Field recordField = classFields.get("activeRecord");
            recordField.setAccessible(true);
            recordField.set(model, activeRecord);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Reflection errors are rethrown unchecked, so the caller sees the failure instead of
            // a silent skip.
            throw new RuntimeException(e);
        }
    }

    public void save(Model model) {
        try {
            Map<String, Field> fields = Model.getFieldMap(model.getClass());
            Map<String, java.lang.reflect.Field> classFields = _getInheritedClassFields(model.getClass());
            ContentValues values = new ContentValues();
            for (Field field : fields.values()) {
                java.lang.reflect.Field classField = classFields.get(field.getFieldName());
                classField.setAccessible(true);
                field.write(model, classField, values);
            }

            // The hierarchy must declare an Integer field named id. Null marks a model that was
            // never stored and is inserted; any other value updates the row with that id.
            java.lang.reflect.Field idField = classFields.get("id");
            idField.setAccessible(true);
            Integer id = (Integer) idField.get(model);
            if (id == null) {
                long rowId = database.insert(
                        _tableNameForClass(model.getClass()),
                        null,
                        values
                );
                // The row id returned by insert is narrowed to int before it is stored in the
                // model.
                idField.set(model, (int) rowId);

                ActiveRecord activeRecord = new ActiveRecord(this, values);
                java.lang.reflect.Field recordField = classFields.get("activeRecord");
                recordField.setAccessible(true);
                recordField.set(model, activeRecord);
            } else {
                // An update leaves the model's existing activeRecord in place.
                database.update(
                        _tableNameForClass(model.getClass()),
                        values,
                        "id = ?",
                        new String[]{String.valueOf(id)}
                );
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void delete(Model model) {
        try {
            // Unlike save, id is looked up on Model itself, so it must be declared there. The
            // model must have an id, because a null id fails at intValue.
            java.lang.reflect.Field idField = Model.class.getDeclaredField("id");
            idField.setAccessible(true);
            Integer id = (Integer) idField.get(model);

            database.delete(
                    _tableNameForClass(model.getClass()),
                    "id = ?",
                    new String[] { String.valueOf(id.intValue()) }
            );
        } catch (NoSuchFieldException e) {
            // Reflection failures are only printed, and no row is deleted.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /** Puts the column's value into the record under fieldName, typed as the cursor reports it. */
    private void _readColumn(Cursor cursor, int columnIndex, String fieldName, ActiveRecord activeRecord) {
        switch (cursor.getType(columnIndex)) {
            case Cursor.FIELD_TYPE_INTEGER:
                Integer fieldValue = cursor.getInt(columnIndex);
                Long longFieldValue = cursor.getLong(columnIndex);
                // Example: 5 is stored as Integer 5, while 3000000000 does not fit in an int and
                // is stored as a Long.
                if (longFieldValue <= Integer.MAX_VALUE && longFieldValue >= Integer.MIN_VALUE) {
                    activeRecord.put(fieldName, fieldValue);
                } else {
                    activeRecord.put(fieldName, longFieldValue);
                }
                break;
            case Cursor.FIELD_TYPE_STRING:
                activeRecord.put(fieldName, cursor.getString(columnIndex));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                activeRecord.put(fieldName, Double.valueOf(cursor.getDouble(columnIndex)));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                activeRecord.put(fieldName, cursor.getBlob(columnIndex));
                break;
            // A NULL column adds no entry, so the record has no key for that column.
            default:
                break;
        }
    }

    /**
     * Reloads the model's fields from the row with its id, and a row with that id must exist.
     */
    public void wakeup(Model model) {
        try {
            Class clazz = model.getClass();
            Map<String, Field> modelFields = Model.getFieldMap(model.getClass());
            Map<String, java.lang.reflect.Field> classFields = _getInheritedClassFields(model.getClass());

            java.lang.reflect.Field idField = classFields.get("id");
            idField.setAccessible(true);
            Integer id = (Integer) idField.get(model);

            // Reuses the finder query with a single id condition, so the id is matched as text
            // with LIKE.
            String query = _buildQuery(clazz, new String[]{ "id" }, new int[][]{}, new String[]{}, new String[]{}, new String[]{});
            Cursor cursor = database.rawQuery(query, new String[]{ String.valueOf(id) });
            // Only the first row is read.
            cursor.moveToFirst();

            // A fresh record replaces the model's previous one once all fields are read.
            ActiveRecord activeRecord = new ActiveRecord(this);

            for (Field field : modelFields.values()) {
                String fieldName = field.getColumnName();
                int columnIndex = cursor.getColumnIndex(fieldName);

                _readColumn(cursor, columnIndex, fieldName, activeRecord);
                java.lang.reflect.Field classField = classFields.get(field.getFieldName());
                classField.setAccessible(true);
                field.read(activeRecord, model, classField);
            }
            cursor.close();

            java.lang.reflect.Field recordField = classFields.get("activeRecord");
            recordField.setAccessible(true);
            recordField.set(model, activeRecord);
        } catch (IllegalAccessException e) {
            // Unlike save, a reflection failure here is only printed and not rethrown.
            e.printStackTrace();
        }
    }

    public void truncate(Class<? extends Model> clazz) {
        // Deletes every row of the model's table but keeps the table itself.
        String tableName = _tableNameForClass(clazz);
        database.delete(
            tableName,
            "1=1",
            null
        );
        // VACUUM reclaims the file space freed by the delete; SQLite can't run it inside a
        // transaction, where the space is left for later inserts.
        if(!database.inTransaction()) database.execSQL("VACUUM;");
    }

    /**
     * Groups the following calls on this thread; they stay only if setTransactionSuccessful is
     * called before endTransaction.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * No further database work should happen between this call and endTransaction.
     */
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        // Each beginTransaction needs one matching call, usually in a finally block; nested
        // transactions commit only when the outermost one ends successfully.
        database.endTransaction();
    }

    public boolean isOpen() {
        // False until the open task has delivered the database.
        return database != null && database.isOpen();
    }

    /**
     * Gets the writable database off the main thread, then publishes it on the main thread.
     */
    private class DatabaseOpenTask extends AsyncTask<Void, Void, SQLiteDatabase> {

        @Override
        protected SQLiteDatabase doInBackground(Void... params) {
            return helper.getWritableDatabase();
        }

        @Override
        protected void onPostExecute(SQLiteDatabase database) {
            // The field is set before the listener runs, so code in onDatabaseOpen can query at
            // once.
            LocalDatabase.this.database = database;
            listener.onDatabaseOpen();
        }

    }
}
