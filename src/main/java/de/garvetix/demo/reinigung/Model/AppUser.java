/*
 * Models an app user with full name, user name, password and a login flag. Data comes from
 * webservice JSON or through the local-database field map. The reader constructor passes JSON to
 * the base class, and readProperty maps the known keys onto fields. FIELDS extends the base Model
 * map with this class's four properties, keyed by Java property name.
 */
package de.garvetix.demo.reinigung.Model;

import android.util.JsonReader;

import de.garvetix.localdatabase.Metadata.BooleanField;
import de.garvetix.localdatabase.Metadata.Field;
import de.garvetix.localdatabase.Metadata.Model;
import de.garvetix.localdatabase.Metadata.StringField;
import de.garvetix.webservice.Model.WebserviceObjectModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppUser extends WebserviceObjectModel {
    //region Fields
    public static final Map<String, Field> FIELDS;
    //endregion

    //region Variables
    private String fullName;
    private String userName;
    private String password;
    private Boolean hasLogin;
    //endregion

    //region Constructors
    public AppUser() {
        super();
    }

    public AppUser(JsonReader reader) throws IOException {
        super(reader);
        // hasLogin becomes true only when readProperty meets a check_user_id key, and would
        // otherwise stay null. This check makes the reader path always end with true or false. The
        // no-argument constructor leaves the flag null.
        if (hasLogin == null)
            hasLogin = false;
    }
    //endregion

    //region Methods
    @Override
    protected void readProperty(String name, JsonReader reader) throws IOException {
        // Each case reads or skips exactly one value, so the reader stays on the next property; a
        // key such as "email" falls through to skipValue. A JSON null under "name" makes
        // nextString throw IllegalStateException. The catch logs it and skips that value, leaving
        // fullName unchanged.
        try {
            switch (name) {
                case "user_id":
                    setId(reader.nextInt());
                    break;
                case "name":
                    fullName = reader.nextString();
                    break;
                case "username":
                    userName = reader.nextString();
                    break;
                case "password":
                    password = reader.nextString();
                    break;
                case "check_user_id":
                    // Only the presence of check_user_id matters: its value is discarded and
                    // hasLogin turns true.
                    reader.skipValue();
                    hasLogin = true;
                    break;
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
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }
    //endregion

    //region Model
    static {
        // Copies the base Model map, so inherited entries stay alongside this class's additions.
        // The map is wrapped unmodifiable once, at class load.
        Map<String, Field> fields = new HashMap<>(Model.FIELDS);
        fields.put("fullName", new StringField("full_name", "fullName", null));
        fields.put("userName", new StringField("user_name", "userName", null));
        fields.put("password", new StringField("password", "password", null));
        fields.put("hasLogin", new BooleanField("has_login", "hasLogin", null));
        FIELDS = Collections.unmodifiableMap(fields);
    }
    //endregion
}
