/*
 * Holds a session's id and name read from JSON: readProperty copies the values of the session_id
 * and session_name keys and skips every other value. Only readProperty sets these private fields,
 * so a getter returns null for a key that never appeared.
 */
package de.garvetix.demo.reinigung.Webservice.Object;

import android.util.JsonReader;

import de.garvetix.webservice.Model.WebserviceObject;

import java.io.IOException;

public class Session extends WebserviceObject {
    private String name;
    private String id;

    public Session(JsonReader in) {
        super(in);
    }

    @Override
    protected void readProperty(String name, JsonReader in) throws IOException {
        try {
            switch (name) {
                case "session_id":
                    this.id = in.nextString();
                    break;
                case "session_name":
                    this.name = in.nextString();
                    break;
                default:
                    in.skipValue();
            }
        } catch(IllegalStateException exception) {
            exception.printStackTrace();
            // A value that is not a string or number makes nextString throw without consuming it,
            // so skipping it keeps the reader positioned at the next name.
            in.skipValue();
        }
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
