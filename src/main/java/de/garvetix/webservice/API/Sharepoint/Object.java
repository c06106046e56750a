/*
 * Reads one JSON object into typed maps, keeping only members whose names appear in the given
 * list, and hands the values back by name through typed getters. JSON nulls, arrays and nested
 * objects are dropped while reading, so each kept name ends up in at most one of the three maps.
 */
package de.garvetix.webservice.API.Sharepoint;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import de.garvetix.webservice.Model.WebserviceObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A generic list item that stores only the listed property names, split by JSON type into string,
 * integer and boolean maps; a number that is no int goes to the string map.
 */
public class Object extends WebserviceObject
{
    /**
     * Matched with List.contains, so names must be equal exactly, case included.
     */
    private List<String> propertyNames;
    private Map<String, String> stringValues;
    private Map<String, Integer> intValues;
    private Map<String, Boolean> booleanValues;

    public Object(JsonReader reader, List<String> propertyNames)
    {
        this.propertyNames = propertyNames;
        this.stringValues = new HashMap<>();
        this.intValues = new HashMap<>();
        this.booleanValues = new HashMap<>();

        // A null reader yields an empty object, which setIntegerValue can still fill.
        if(reader!=null)
        {
            try
            {
                reader.beginObject();
                while (reader.hasNext())
                {
                    String key = reader.nextName();
                    Log.d(this.getClass().getName(), key);
                    // A JSON null is skipped here, so the name stays absent and its getter returns
                    // null.
                    if (!(reader.peek() == JsonToken.NULL))
                    {
                        this.readProperty(key, reader);
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void readProperty(String key, JsonReader reader) throws IOException
    {
        // An unlisted name is skipped whole, including any nested object or array under it.
        if(!this.propertyNames.contains(key)) reader.skipValue();
        else
        {
            JsonToken token = reader.peek();
            if (token == JsonToken.STRING)
            {
                this.stringValues.put(key, reader.nextString());
            }
            else if (token == JsonToken.NUMBER)
            {
                // A fraction or a value beyond int range is not an int; nextInt leaves it unread
                // and it is kept as its text instead.
                try
                {
                    // For example 42 goes to intValues, while 4.5 or 3000000000 make nextInt throw
                    // and end up in stringValues as "4.5" or "3000000000".
                    this.intValues.put(key, reader.nextInt());
                }
                catch (NumberFormatException e)
                {
                    this.stringValues.put(key, reader.nextString());
                }
            }
            else if (token == JsonToken.BOOLEAN)
            {
                this.booleanValues.put(key, reader.nextBoolean());
            }
            else
            {
                // Arrays and objects under a listed name are dropped as well.
                reader.skipValue();
            }
        }
    }

    /**
     * Returns null both for an absent name and for one stored under another type, such as asking
     * getStringValue for an int property.
     */
    public String getStringValue(String id)
    {
        if(!this.stringValues.containsKey(id)) return null;
        return this.stringValues.get(id);
    }

    public Integer getIntegerValue(String id)
    {
        if(!this.intValues.containsKey(id)) return null;
        return this.intValues.get(id);
    }

    public Boolean getBooleanValue(String id)
    {
        if(!this.booleanValues.containsKey(id)) return null;
        return this.booleanValues.get(id);
    }

    /**
     * Only integer values can be changed after reading; storing null makes getIntegerValue return
     * null as for an absent name.
     */
    public void setIntegerValue(String id, Integer value)
    {
        this.intValues.put(id, value);
    }
}
