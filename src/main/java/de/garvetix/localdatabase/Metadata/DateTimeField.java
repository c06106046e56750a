/*
 * Persists a Date model field as its epoch milliseconds in a numeric column. It also converts
 * user-entered date text into those milliseconds for query conditions. Both read and write keep
 * null as null, and each step logs the field name and value.
 */
package de.garvetix.localdatabase.Metadata;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import de.garvetix.localdatabase.Record.ActiveRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeField extends Field {
    public DateTimeField(String columnName, String fieldName, String displayName) {
        super(columnName, fieldName, displayName);
    }

    /**
     * Parses the text with the context's locale short date format in the default time zone, so the
     * result is the start of that local day. It returns the millisecond value as a string so it
     * can be compared with stored values.
     */
    @Override
    public String getConditionValue(String value, Context context) {
        Log.d("condition_value", "Conversion value: " + value);
        Log.d("condition_value", "fieldname: " + getFieldName());
        Log.d("condition_value", "timezone: " + TimeZone.getDefault().getDisplayName());

        try {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            dateFormat.setTimeZone(TimeZone.getDefault());
            Date date = dateFormat.parse(value);
            Long longValue = date.getTime();
            Log.d("condition_value", "timezone for offset: " + Calendar.getInstance().getTimeZone().getDisplayName());
            Log.d("condition_value", "timezone offset: " + String.valueOf(Calendar.getInstance().getTimeZone().getOffset(longValue)));
            Log.d("condition_value", "Result value: " + longValue);
            return String.valueOf(longValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    public void read(ActiveRecord record, Model model, java.lang.reflect.Field reflectField)
            throws IllegalAccessException {
        Long longValue = record.getLong(getColumnName());
        Log.d("date", "fieldname: " + getFieldName());
        Log.d("date", "value from database: " + longValue);
        Date value = null;
        if (longValue != null) {
            // A Date's millisecond value does not depend on the time zone, so no offset is applied
            // on read or write.
            value = new Date(longValue);
        }
        reflectField.set(model, value);
    }

    @Override
    public void write(Model model, java.lang.reflect.Field reflectField, ContentValues values)
            throws IllegalAccessException {
        Date value = (Date)reflectField.get(model);
        Long longValue = null;
        if (value != null) {
            longValue = value.getTime();
        }
        Log.d("date", "fieldname: " + getFieldName());
        Log.d("date", "value to database: " + longValue);
        values.put(getColumnName(), longValue);
    }
}
