/*
 * Uploads a cleaning result in two stages: one POST for the ticket, then one POST per task result,
 * sent one after another. upload stores the task list and sends the ticket; onParseResponseStream
 * keeps the returned id; onRequestComplete then starts the child service, which reports back
 * through this class as its listener. Each completed task result is removed from the front of the
 * list until it is empty, and only then is the overall request reported complete. Connection
 * settings, session and cancel are forwarded to the child service so both stages use the same
 * server.
 */
package de.garvetix.demo.reinigung.Webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import de.garvetix.demo.reinigung.API.UploadService;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.Model.ReinigungResultTask;
import de.garvetix.demo.reinigung.Webservice.Object.Session;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Request.HttpTask;
import de.garvetix.webservice.Webservice;
import de.garvetix.webservice.WebserviceListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ReinigungResultService extends UploadService implements WebserviceListener {
    public static final String ACTION_UPLOAD_SINGLE = "uploadSingle";

    /**
     * The child service reports to this instance, which is why this class implements
     * WebserviceListener.
     */
    private ReinigungResultTaskService taskResultService = new ReinigungResultTaskService(this);

    /**
     * Server id of the ticket just created; every task result upload references it, and it stays 0
     * if the response carried no id.
     */
    private int lastUploadId;
    /**
     * Pending task results; the first entry is the one being sent and is removed only after its
     * upload completes.
     */
    private List<ReinigungResultTask> lastUploadTaskResults;

    private Context context;

    public ReinigungResultService(WebserviceListener listener) {
        super(listener);
    }

    /**
     * Cancelling must stop the child too, or a task result upload could continue after the ticket
     * upload was cancelled.
     */
    @Override
    public void cancel() {
        super.cancel();
        taskResultService.cancel();
    }

    /**
     * Each connection setting is mirrored to the child service so task results go to the same
     * server as the ticket.
     */
    @Override
    public void setProtocol(String protocol) {
        super.setProtocol(protocol);
        taskResultService.setProtocol(protocol);
    }

    @Override
    public void setSiteUrl(String url) {
        super.setSiteUrl(url);
        taskResultService.setSiteUrl(url);
    }

    @Override
    public void setSitePort(String port) {
        super.setSitePort(port);
        taskResultService.setSitePort(port);
    }

    @Override
    public void setSiteName(String siteName) {
        super.setSiteName(siteName);
        taskResultService.setSiteName(siteName);
    }

    @Override
    public void setSession(Session session) {
        super.setSession(session);
        taskResultService.setSession(session);
    }

    /**
     * Sets the action first because onRequestComplete uses it to decide whether task results
     * follow.
     */
    public void upload(ReinigungResult reinigungResult) {
        setAction(ACTION_UPLOAD_SINGLE);

        // Reset so a previous upload's id cannot leak into this one's task results.
        lastUploadId = 0;
        lastUploadTaskResults = reinigungResult.getTaskResults();

        try {
            JSONObject jsonObject = new JSONObject();

            // Set timezone to UTC
            TimeZone timezone = TimeZone.getTimeZone("UTC");

            // Dates are sent as UTC, so a capture at 14:30 local time in UTC+2 is sent as "...
            // 12:30:00".
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(timezone);

            jsonObject.put("bereich", reinigungResult.getBereich());
            jsonObject.put("lokalitaet", reinigungResult.getLokalitaet());
            jsonObject.put("kategorie", reinigungResult.getKategorie());
            jsonObject.put("freitext", reinigungResult.getFreitext());
            jsonObject.put("erfasst_datetime", df.format(reinigungResult.getErfasst_datetime()));
            jsonObject.put("erfasser", reinigungResult.getErfasser());
            // Sends the image file as Base64 text, or an empty string when no readable image
            // exists.
            jsonObject.put("bild", getBild(reinigungResult.getBild()));
            jsonObject.put("content_type", reinigungResult.getContent_type());
            jsonObject.put("frage", "wird das benutzt?");
            jsonObject.put("result", "wird das benutzt?");

            // debug output
            Log.d("debug", jsonObject.toString());

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

            HttpPost httpPost = new HttpPost();
            httpPost.setURI(getServiceUri("/api_reinigung/resource/tickets.php"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(stringEntity);


            // The request reports back to this service, which then parses the response and
            // continues the chain.
            execute(new HttpTask(httpPost, this));
        } catch (URISyntaxException | JSONException | UnsupportedCharsetException e) {
            e.printStackTrace();
            onRequestException(e);
        }
    }

    /**
     * Reads only the id of the created ticket and skips every other property.
     */
    @Override
    public ErrorObject onParseResponseStream(JsonReader reader) {
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                switch (name) {
                    case "id": {
                        this.lastUploadId = reader.nextInt();
                        break;
                    }

                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }

            reader.endObject();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // Returned to the base class as a parse error instead of throwing.
            return new ErrorObject(null, "Unable to parse JSON object");
        }

        return null;
    }

    /**
     * After the ticket upload, completion is held back until all task results are sent; any other
     * action completes normally.
     */
    @Override
    public void onRequestComplete() {
        if (getAction().equals(ACTION_UPLOAD_SINGLE)) {
            _uploadNextTaskResult();
        } else {
            super.onRequestComplete();
        }
    }

    /**
     * With no task results the whole upload finishes right away; otherwise only the first pending
     * entry is sent.
     */
    public void _uploadNextTaskResult() {
        if (lastUploadTaskResults.size() > 0) {
            ReinigungResultTask reinigungResultTask = lastUploadTaskResults.get(0);
            taskResultService.upload(lastUploadId, reinigungResultTask);
        } else {
            super.onRequestComplete();
        }
    }


    /**
     * Listener callback from the child service; the finished entry is removed before the next is
     * started, so each entry is sent exactly once.
     */
    @Override
    public void onRequestComplete(Webservice webservice, String action) {
        // Both services use the same action string, so the identity check decides whether the call
        // came from the child.
        if (webservice == taskResultService && ReinigungResultTaskService.ACTION_UPLOAD_SINGLE.equals(action)) {
            lastUploadTaskResults.remove(0);

            if (lastUploadTaskResults.size() > 0) {
                _uploadNextTaskResult();
            } else {
                super.onRequestComplete();
            }
        }
    }

    /**
     * Child errors are reported under this service and its current action, so the caller sees a
     * single upload fail.
     */
    @Override
    public void onRequestError(Webservice webservice, String action, ErrorObject error, int httpStatusCode) {
        getListener().onRequestError(this, getAction(), error, httpStatusCode);
    }

    @Override
    public void onRequestError(Webservice webservice, String action, Throwable throwable) {
        getListener().onRequestError(this, getAction(), throwable);
    }

    @Override
    public void onRequestCanceled(Webservice webservice) {
        getListener().onRequestCanceled(this);
    }

    /**
     * Returns "" for a null or empty path, a missing file or a file that cannot be decoded as an
     * image.
     */
    public String getBild(String filename) {
        if (filename != null && !filename.equals("")) {
            File imgFile = new File(filename);
            if (imgFile.exists()) {

                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bitmap != null) {
                    // Scales to exactly 640 by 480 regardless of the source aspect ratio, without
                    // filtering.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 0 does not lower image quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);

                    byte[] imageBytes = baos.toByteArray();

                    // DEFAULT mode inserts line breaks into the encoded text.
                    return Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }
            }
        }

        return "";
    }

    /**
     * Reads the stored API username, or "" when none is saved; setContext must have been called
     * first.
     */
    public String getCurrentUser(){
        if(this != null){
            final SharedPreferences myPreferences = context.getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
            return myPreferences.getString("api_username", "");
        }
        return null;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
