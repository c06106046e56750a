package de.garvetix.webservice.Model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * The base class for plain objects delivered by the webservice that are not stored in the local
 * database.
 */
public abstract class WebserviceObject {

    public WebserviceObject() {}

    /**
     * Fills this object from exactly one JSON object; the reader must be positioned at its opening
     * brace. A read failure is logged and leaves the properties read so far.
     * @param reader The JsonReader for reading the response.
     */
    public WebserviceObject(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String property = reader.nextName();

                if (reader.peek() == JsonToken.NULL)
                    reader.skipValue();
                else
                    readProperty(property, reader);
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must consume exactly one value per call, including unknown names.
     */
    protected abstract void readProperty(String property, JsonReader reader) throws IOException;
}
