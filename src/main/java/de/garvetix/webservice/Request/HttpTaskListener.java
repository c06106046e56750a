package de.garvetix.webservice.Request;

import android.util.JsonReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The interface for listening to http request progress and results.
 *
 */
public interface HttpTaskListener {

    /**
     * Called before a request started. So that certain gets or configurations can be
     * done to the client or request that is about to start.
     */
    public void onRequestStart(HttpClient client, HttpRequestBase request);

    /**
     * If the api returns a error status code (400-599) the plain response input stream will
     * be passed to this function. This function will then try to parse an error object from the stream and return it.
     *
     * @param responseStream The http response input stream.
     * @return An ErrorObject that was parsed from the stream or null
     */
    public ErrorObject onParseResponseErrorStream(JsonReader responseStream);

    /**
     * Called when the response stream of a successful api call needs to be parsed into
     * Data Objects.
     *
     * @param responseStream The Input Stream
     * @return An ErrorObject that was parsed from the stream or null
     */
    public ErrorObject onParseResponseStream(JsonReader responseStream);

    /**
     * Called when the request is complete and all results are parsed.
     *
     */
    public void onRequestComplete();

    /**
     * Called when an error occured while requesting the api.
     *
     */
    public void onRequestError(ErrorObject e, int httpStatus);

    /**
     * Called when an error occured while requesting the api.
     *
     */
    public void onRequestError(Throwable e);
}
