/*
 * Base for SharePoint REST services: it builds request URIs from stored protocol, host and port,
 * registers NTLM authentication with the stored credentials on each request's HTTP client, and
 * turns OData error bodies into ErrorObjects. It can fetch a form digest by POSTing to
 * /_api/contextinfo and keeping FormDigestValue; that fetch is handled entirely here and its
 * completion is not passed on to the listener. The protocol, site, port and credential setters
 * must run before any request is made.
 */
package de.garvetix.webservice.API.Sharepoint;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import de.garvetix.webservice.Request.HttpTask;
import de.garvetix.webservice.Webservice;
import de.garvetix.webservice.WebserviceListener;

import eu.masconsult.android_ntlm.NTLMSchemeFactory;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class Service extends Webservice
{
    /**
     * Action name marking the current request as a digest fetch; onRequestComplete and
     * onParseResponseStream branch on it.
     */
    public static final String ACTION_GET_FORM_REQUEST_DIGEST = "getFormRequestDigest";

    private String protocol, username, password, domain;
    private String siteUrl, sitePort;

    /**
     * Null until a digest fetch has been parsed or setFormRequestDigest has been called.
     */
    private String formRequestDigest;

    public Service(WebserviceListener listener)
    {
        super(listener);
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public void setSiteUrl(String siteUrl)
    {
        this.siteUrl = siteUrl;
    }

    public void setSitePort(String sitePort)
    {
        this.sitePort = sitePort;
    }

    public String getProtocol()
    {
        return this.protocol;
    }

    public String getSiteUrl()
    {
        return this.siteUrl;
    }

    public String getSitePort()
    {
        return this.sitePort;
    }

    public URI getServiceUri(String path) throws URISyntaxException
    {
        return this.getServiceUri(path, null);
    }

    public URI getServiceUri(String path, String query) throws URISyntaxException
    {
        // The port string is parsed on every call, e.g. "443" becomes 443; a null or non-numeric
        // port throws NumberFormatException, which is not a URISyntaxException and so is not
        // declared here.
        return new URI(this.protocol, null, this.siteUrl, Integer.parseInt(this.sitePort), path, query, null);
    }

    public void setFormRequestDigest(String formRequestDigest)
    {
        this.formRequestDigest = formRequestDigest;
    }

    public String getFormRequestDigest()
    {
        return this.formRequestDigest;
    }

    /**
     * The action is set before execute so the parser and completion handler see a digest fetch;
     * any later request has to set its own action.
     */
    public void downloadFormRequestDigest()
    {
        this.setAction(Service.ACTION_GET_FORM_REQUEST_DIGEST);

        try
        {
            StringEntity emptyBody = new StringEntity("", "UTF-8");

            HttpPost postRequest = new HttpPost();
            postRequest.setURI(this.getServiceUri("/_api/contextinfo"));
            postRequest.setHeader("Accept", "application/json");
            postRequest.setEntity(emptyBody);

            this.execute(new HttpTask(postRequest, this));
        }
        catch(URISyntaxException e)
        {
            e.printStackTrace();
            // Failures before the task starts reach the listener through onRequestException, which
            // also marks the service completed.
            this.onRequestException(e);
        }
        catch(UnsupportedCharsetException e)
        {
            e.printStackTrace();
            this.onRequestException(e);
        }
    }

    /**
     * Stored only; they are applied to the HTTP client when a request starts, so a change takes
     * effect from the next request on.
     */
    public void setCredentials(String username, String password, String domain)
    {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    @Override
    public void onRequestStart(HttpClient httpClient, HttpRequestBase httpRequest)
    {
        super.onRequestStart(httpClient, httpRequest);

        // Other HttpClient types get no NTLM setup.
        if(httpClient instanceof AbstractHttpClient)
        {
            // The any-host, any-port scope and the empty workstation name mean these credentials
            // answer an NTLM challenge from any server the client reaches.
            AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;

            // Select the NTLM authentication scheme from the provided `NTLMSchemeFactory`
            abstractHttpClient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
            // Provide NTLM credentials
            abstractHttpClient.getCredentialsProvider().setCredentials(
                    // Authentication scope
                    new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    new NTCredentials(this.username, this.password, "", this.domain));
        }
    }

    @Override
    public void onRequestComplete()
    {
        Log.d("debug", "service action is: "+this.getAction());
        // After a digest fetch the listener gets no completion call and isCompleted keeps the
        // false value set at request start.
        if(!this.getAction().equals(Service.ACTION_GET_FORM_REQUEST_DIGEST))
        {
            super.onRequestComplete();
        }
    }

    @Override
    public de.garvetix.webservice.Request.ErrorObject onParseResponseStream(JsonReader reader)
    {
        de.garvetix.webservice.Request.ErrorObject errorObject = null;
        try
        {
            // For any other action nothing is read and null, meaning no error, is returned.
            if(this.getAction().equals(Service.ACTION_GET_FORM_REQUEST_DIGEST))
            {
                reader.beginObject();
                while (reader.hasNext())
                {
                    switch (reader.nextName())
                    {
                        case "odata.metadata":
                        case "SupportedSchemaVersions":
                        case "LibraryVersion":
                        case "SiteFullUrl":
                        case "WebFullUrl":
                        case "FormDigestTimeoutSeconds":
                            reader.skipValue();
                            break;
                        case "FormDigestValue":
                            // Only this member is kept; every other one, listed above or not, is
                            // skipped the same way.
                            this.formRequestDigest = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // A null code with the exception text marks a parse failure rather than a server
            // error.
            errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
        }
        return errorObject;
    }

    @Override
    public de.garvetix.webservice.Request.ErrorObject onParseResponseErrorStream(JsonReader reader)
    {
        de.garvetix.webservice.Request.ErrorObject errorObject = null;
        try
        {
            // A body starting with any other JSON token, such as an array or a string, yields code
            // "1001".
            if(reader.peek() == JsonToken.BEGIN_OBJECT)
            {
                reader.beginObject();

                while (reader.hasNext())
                {
                    switch (reader.nextName())
                    {
                        case "odata.error":
                            // Parsed into this package's ErrorObject; an object body without this
                            // member returns null.
                            errorObject = new ErrorObject(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            }
            else
            {
                errorObject = new de.garvetix.webservice.Request.ErrorObject("1001", "Not a JSON object");
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            errorObject = new de.garvetix.webservice.Request.ErrorObject(null, e.getMessage());
        }
        return errorObject;
    }
}
