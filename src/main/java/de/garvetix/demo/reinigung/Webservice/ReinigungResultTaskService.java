/*
 * Sends a single task result of an uploaded cleaning ticket to the web service. upload builds the
 * JSON body with the parent ticket id and posts it, and the response body is not read. Completion
 * and errors reach the listener passed to the constructor, which in ReinigungResultService is the
 * service driving the sequence of task results.
 */
package de.garvetix.demo.reinigung.Webservice;

import android.util.JsonReader;
import android.util.Log;

import de.garvetix.demo.reinigung.API.UploadService;
import de.garvetix.demo.reinigung.Model.ReinigungResultTask;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Request.HttpTask;
import de.garvetix.webservice.WebserviceListener;

import java.nio.charset.UnsupportedCharsetException;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ReinigungResultTaskService extends UploadService {
    public static final String ACTION_UPLOAD_SINGLE = "uploadSingle";

    public ReinigungResultTaskService(WebserviceListener listener) {
        super(listener);
    }

    /**
     * reinigungMainId must be the server id of the ticket created beforehand, so the task result
     * is attached to it.
     */
    public void upload(int reinigungMainId, ReinigungResultTask taskResult) {
        setAction(ACTION_UPLOAD_SINGLE);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reinigung_main_id", reinigungMainId);
            jsonObject.put("sort", taskResult.getSort());
            jsonObject.put("name", taskResult.getName());
            // The boolean result is sent as a number, true as 1 and false as 0.
            jsonObject.put("result", taskResult.getResult() ? 1 : 0);

            // debug output
            Log.d("debug", jsonObject.toString());

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

            HttpPost httpPost = new HttpPost();
            httpPost.setURI(getServiceUri("/api_reinigung/resource/tickets_fragen.php"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(stringEntity);

            // The request reports back to this service, whose base class then notifies the
            // listener.
            execute(new HttpTask(httpPost, this));
        } catch (URISyntaxException | JSONException | UnsupportedCharsetException e) {
            e.printStackTrace();
            onRequestException(e);
        }
    }

    /**
     * The response body is ignored; returning null means no error object, so the request counts as
     * successful.
     */
    @Override
    public ErrorObject onParseResponseStream(JsonReader reader) {
        return null;
    }
}
