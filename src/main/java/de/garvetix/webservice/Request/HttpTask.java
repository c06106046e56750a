package de.garvetix.webservice.Request;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * The asynchronous http request task.
 *
 * This task is responsible for the execution of a http request.
 * To get any results, the task must be created with a
 * listener for the progress and results.
 *
 */
public class HttpTask extends AsyncTask<Object, Void, Void> {

    /**
     * The http client for executing the request.
     */
    private HttpClient client;

    /**
     * The base request to execute
     */
    private HttpRequestBase baseRequest;

    /**
     * The listener updating the progress and waits for the result parsing.
     */
    private HttpTaskListener listener;

    /**
     * The length of the response.
     */
    private int responseLength;

    /**
     * The stream that receives the response body.
     */
    private InputStream responseStream;

    /**
     * The statuscode indicating the current state of the http task.
     */
    private int statusCode;

    /**
     * The http status of the response.
     */
    private int httpStatusCode;

    /**
     * An error object enriching the error information.
     */
    private ErrorObject errorObject;

    /**
     * An exception occured during request execution.
     */
    private Throwable exception;

    /**
     * Creates a new HttpTask with the given request.
     * @param request The request that should be executed by the HttpTask.
     */
    public HttpTask(HttpRequestBase request, HttpTaskListener listener) {

        /* HttpClient Config */
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Connect and read timeouts are both 15000 ms (15 s); hitting either throws an
        // IOException, reported as status 5.
        HttpConnectionParams
                .setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        client = new DefaultHttpClient(httpParameters);

        baseRequest = request;

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("debug", "httptask onPreExecute");

        // Runs on the UI thread before doInBackground, so the listener can still change client or
        // request settings.
        listener.onRequestStart(client,baseRequest);
    }

    @Override
    protected Void doInBackground(Object... params) {
        Log.d("debug", "httptask doInBackground");

        /* Reset response state for a new run */
        responseLength = 0;
        responseStream = null;
        statusCode = 0;
        errorObject = null;


        HttpResponse response;

        try {
            Log.d("debug", baseRequest.getURI().toString());

            /* Execute Request */
            response = client.execute(baseRequest);

            httpStatusCode = response.getStatusLine().getStatusCode();
            Log.d("status", String.valueOf(httpStatusCode));

            HttpEntity responseEntity = response.getEntity();

            // An unknown length (-1) still goes through parsing; only a missing entity or an
            // explicit length of 0 skips it.
            if (responseEntity != null && responseEntity.getContentLength() != 0) {
                /* Get raw response length */
                Header[] contentLengthHeaders;
                contentLengthHeaders = response
                        .getHeaders(HTTP.CONTENT_LEN);

                // The Content-Length header takes precedence over the entity length.
                if (contentLengthHeaders.length > 0)
                    responseLength = Integer.parseInt(contentLengthHeaders[0]
                            .getValue());
                else
                    responseLength = (int) responseEntity.getContentLength();

                /* Get reference to response inputstream */
                responseStream = responseEntity
                        .getContent();

                /* Initialize JsonReader to parse the response */
                JsonReader responseReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
                // Lenient mode also accepts relaxed JSON, such as unquoted names or a top-level
                // primitive.
                responseReader.setLenient(true);
                if (httpStatusCode >= 200 && httpStatusCode < 300){
                    // A 2xx body may still carry an error object; a non-null result is routed to
                    // onRequestError in onPostExecute.
                    errorObject = listener.onParseResponseStream(responseReader); //still check whether we got a normal response or an error object during parsing
                    // Status codes: 1 = 2xx, 2 = 4xx, 3 = 5xx, 4 = any other HTTP status, 5 =
                    // IOException.
                    statusCode = 1;
                } else if (httpStatusCode >= 400 && httpStatusCode < 500) {
                    errorObject = listener.onParseResponseErrorStream(responseReader);
                    statusCode = 2;
                } else if (httpStatusCode >= 500 && httpStatusCode < 600){
                    errorObject = listener.onParseResponseErrorStream(responseReader);
                    statusCode = 3;
                } else {
                    // Any other status, for example 3xx, leaves the body unread.
                    statusCode = 4;
                }
                responseStream.close();
            } else {
                responseStream = null;

                if (httpStatusCode >= 200 && httpStatusCode < 300){
                    statusCode = 1;
                } else if (httpStatusCode >= 400 && httpStatusCode < 500) {
                    statusCode = 2;
                } else if (httpStatusCode >= 500 && httpStatusCode < 600){
                    statusCode = 3;
                } else {
                    statusCode = 4;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // This also covers IOExceptions thrown by the listener's parsing, and by execute after
            // a cancel-triggered abort.
            statusCode = 5;
            exception = e;
        } finally {
            // Each task has a client of its own, used once: shutting it down releases the
            // connection and the response stream, also when the listener's parsing failed.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d("debug", "httptask onPostExecute");

        if (errorObject != null){
            Log.d("debug", "error object message:"+ errorObject.getMessage());
        }

        // Runs on the UI thread after doInBackground; status 4 calls no listener method.
        if (statusCode == 1){
            if (errorObject != null) //we got a errorobject during parsing
                listener.onRequestError(errorObject,httpStatusCode);
            else
                listener.onRequestComplete();
        } else if (statusCode == 2 || statusCode == 3){

            // For 4xx and 5xx, errorObject is null when the body is empty or the listener could
            // not parse one.
            listener.onRequestError(errorObject,httpStatusCode);
        } else if (statusCode == 5){
            listener.onRequestError(exception);
        }
    }

    @Override
    protected void onCancelled(Void aVoid) {
        Log.d("debug", "httptask aborting request");

        // Aborting unblocks a pending execute or stream read in doInBackground. After a cancel,
        // onPostExecute is not called, so the listener gets no result.
        baseRequest.abort();
    }

    @Override
    protected void onCancelled() {
        Log.d("debug", "httptask aborting request");

        // Covers platform versions that call only the no-argument variant.
        baseRequest.abort();
    }
}
