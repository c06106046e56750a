/*
 * Opens a content picker filtered to the MIME type of one file extension when a view is clicked,
 * after asking the FileHelper to prepare a temp file with that extension in the cache "temp"
 * folder. The pick returns to the activity under REQUEST_CODE; when no app can handle the request,
 * a long toast is shown instead.
 */
package de.garvetix.localdatabase.ViewListener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import de.garvetix.localdatabase.Helper.FileHelper;

import java.io.File;

public class ChooseFileClickListener implements View.OnClickListener
{
    public static final int REQUEST_CODE = 10002;

    private Activity activity;
    private FileHelper file;
    private String extension, mimeType;

    public ChooseFileClickListener(Activity activity, FileHelper file)
    {
        // Defaults to jpg, which MimeTypeMap maps to image/jpeg.
        this(activity, file, "jpg");
    }

    public ChooseFileClickListener(Activity activity, FileHelper file, String extension)
    {
        this.activity = activity;
        this.file = file;
        this.extension = extension;
        // Resolved once here, so a later change of extension would need a new listener; an
        // extension MimeTypeMap does not know gives a null type.
        this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension);
    }

    public void setFile(FileHelper file)
    {
        this.file = file;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        Log.d("chooser", "mime type: "+mimeType);
        intent.setType(mimeType);

        if(intent.resolveActivity(activity.getPackageManager())!=null)
        {
            // Runs before the picker starts, so the helper has its temp file ready by the time the
            // result arrives.
            file.createTempFile(new File(activity.getCacheDir(), "temp"), extension);

            activity.startActivityForResult(intent, REQUEST_CODE);
        }
        else
        {
            Toast.makeText(activity, "Dateiauswahl nicht verfügbar.", Toast.LENGTH_LONG).show();
        }
    }
}
