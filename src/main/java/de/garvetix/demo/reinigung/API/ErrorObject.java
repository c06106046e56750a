/*
 * Builds the app's error object from a JSON object in an error response. The integer "code" is
 * stored as a string, for example 404 becomes "404", "error" becomes the message, and other keys
 * are skipped.
 */
package de.garvetix.demo.reinigung.API;

import android.util.JsonReader;

import java.io.IOException;

public class ErrorObject extends de.garvetix.webservice.Request.ErrorObject {

    public ErrorObject(JsonReader jsonReader) {
        super();
        // A read or state error is only printed and the constructor returns normally, keeping
        // whatever code or message was read before it.
        try {
            jsonReader.beginObject();
            while(jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "code":
                        setCode(String.valueOf(jsonReader.nextInt()));
                        break;
                    case "error":
                        setMessage(jsonReader.nextString());
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (IOException|IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

}
