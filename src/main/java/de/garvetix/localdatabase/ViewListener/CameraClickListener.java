/*
 * Starts a camera app when a view is clicked, asking it to write the photo into a file that the
 * ImageFileHelper creates under the cache directory's "temp" folder, shared through a FileProvider
 * content URI. The result comes back to the activity's onActivityResult under REQUEST_CODE.
 */
package de.garvetix.localdatabase.ViewListener;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import de.garvetix.localdatabase.Helper.ImageFileHelper;

import java.io.File;

public class CameraClickListener implements View.OnClickListener
{
    private Activity activity;
    /**
     * The activity's onActivityResult tells this result apart from ChooseFileClickListener's 10002
     * by this code.
     */
    public static final int REQUEST_CODE = 10001;
    private ImageFileHelper imageFile;
    private String authority;

    /**
     * Leaves the image helper unset, so setImageFile must be called before the first click.
     */
    public CameraClickListener(Activity activity, String authority)
    {
        this.activity = activity;
        this.authority = authority;
    }

    public CameraClickListener(Activity activity, String authority, ImageFileHelper imageFile)
    {
        this.activity = activity;
        this.imageFile = imageFile;
        this.authority = authority;
    }

    public void setImageFile(ImageFileHelper imageFile)
    {
        this.imageFile = imageFile;
    }

    @Override
    public void onClick(View v)
    {
        Intent startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without this check startActivityForResult would throw ActivityNotFoundException when no
        // app handles image capture; here such a click does nothing.
        if(startCameraIntent.resolveActivity(activity.getPackageManager())!=null)
        {
            File photoFile = imageFile.createTempFile(new File(activity.getCacheDir(), "temp"));

            // The authority must match a FileProvider declared by the app, and the file must lie
            // in a path it shares, or getUriForFile throws IllegalArgumentException.
            startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority, photoFile));

            activity.startActivityForResult(startCameraIntent, REQUEST_CODE);
        }
    }
}
