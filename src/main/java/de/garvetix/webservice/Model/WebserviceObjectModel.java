package de.garvetix.webservice.Model;

import android.util.JsonReader;
import android.util.JsonToken;

import de.garvetix.localdatabase.Metadata.Model;

import java.io.IOException;

/**
 * The base class for data objects delivered by the webservice.
 *
 */
public abstract class WebserviceObjectModel extends Model {

    public WebserviceObjectModel() {}

    /**
     * The constructor that fills the object from the JSON response.
     * @param reader The JsonReader for reading the response.
     * @throws IOException
     */
    public WebserviceObjectModel(JsonReader reader) throws IOException {
        // Fills this object by reading exactly one JSON object; the reader must be positioned at
        // its opening brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String property = reader.nextName();

            // Null values are skipped, so readProperty never sees a JSON null and the field keeps
            // its default.
            if (reader.peek() == JsonToken.NULL)
                reader.skipValue();
            else
                readProperty(property, reader);
        }
        reader.endObject();
    }

    /**
     * Must consume exactly one value per call, including unknown names, or the reader loses its
     * place in the object.
     */
    protected abstract void readProperty(String property, JsonReader reader) throws IOException;
}
