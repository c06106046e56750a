/*
 * Logs a user in against the web service with a GET request and keeps the session parsed from the
 * response. login sets the action and sends the request, then onParseResponseStream turns the JSON
 * into a Session that getSession returns afterwards.
 */
package de.garvetix.demo.reinigung.Webservice;

import android.util.JsonReader;

import de.garvetix.demo.reinigung.API.Service;
import de.garvetix.demo.reinigung.Webservice.Object.Session;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Request.HttpTask;
import de.garvetix.webservice.WebserviceListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

public class LoginService extends Service {
    public static final String ACTION_LOGIN = "login";

    private Session session;

    public LoginService(WebserviceListener listener) {
        super(listener);
    }

    /**
     * Credentials travel as query parameters; building the URI can fail, and such failures are
     * reported through onRequestException instead of being thrown.
     */
    public void login(String username, String userpass) {
        setAction(ACTION_LOGIN);
        try {
            HttpGet httpGet = new HttpGet();
            // Each value is URL-encoded, so a username like "a b&c" becomes "a+b%26c" and cannot
            // split the query.
            httpGet.setURI(new URI(getServiceUri("/api_reinigung/action/login.php") + "?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&userpass=" + URLEncoder.encode(userpass, "UTF-8")));
            httpGet.setHeader("Accept", "application/json");

            execute(new HttpTask(httpGet, this));
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            // The exception is logged and passed to the base error handling, which the caller
            // learns about through its listener.
            e.printStackTrace();
            onRequestException(e);
        }
    }

    @Override
    public ErrorObject onParseResponseStream(JsonReader reader) {
        // Only a login response is parsed; returning null signals no error object to the base
        // class.
        if (getAction().equals(ACTION_LOGIN)) {
            session = new Session(reader);
        }

        return null;
    }

    @Override
    public void onRequestComplete() {
        super.onRequestComplete();
    }

    /**
     * Stays null until a login response has been parsed.
     */
    public Session getSession() {
        return session;
    }
}
