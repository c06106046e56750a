/*
 * Base for the app's web services: holds the server address parts, turns a path into a full
 * request URI, and parses error response bodies. Callers set protocol, host, port and an optional
 * site name before asking for a URI. An error body that is a JSON object is read into the app's
 * ErrorObject; any other body gets a fixed error.
 */
package de.garvetix.demo.reinigung.API;

import android.util.JsonReader;
import android.util.JsonToken;

import de.garvetix.webservice.Webservice;
import de.garvetix.webservice.WebserviceListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public abstract class Service extends Webservice {

    private String protocol;
    private String siteUrl;
    private String sitePort;
    private String siteName;

    public Service(WebserviceListener webserviceListener) {
        super(webserviceListener);
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setSitePort(String sitePort) {
        this.sitePort = sitePort;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getSiteUrl() {
        return this.siteUrl;
    }

    public String getSitePort() {
        return this.sitePort;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public URI getServiceUri(String path) throws URISyntaxException {
        return getServiceUri(path, null);
    }

    /**
     * Prefixes the path with the site name when one is set, so site name "demo" and path
     * "/api/list" give "/demo/api/list". The port must parse as an integer, otherwise
     * Integer.parseInt throws NumberFormatException.
     */
    public URI getServiceUri(String path, String queryString) throws URISyntaxException {
        if(siteName != null) {
            path = "/"+siteName + path;
        }
        return new URI(protocol, null, siteUrl, Integer.parseInt(sitePort), path, queryString, null);
    }

    @Override
    public de.garvetix.webservice.Request.ErrorObject onParseResponseErrorStream(JsonReader jsonReader) {
        try {
            // Only peeks, so the reader is still at the object's start when ErrorObject consumes
            // it.
            if(jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                return new ErrorObject(jsonReader);
            } else {
                return new de.garvetix.webservice.Request.ErrorObject("1001", "Not a JSON object");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return new de.garvetix.webservice.Request.ErrorObject(null, ex.getMessage());
        }
    }

}
