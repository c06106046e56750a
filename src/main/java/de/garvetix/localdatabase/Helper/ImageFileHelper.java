/*
 * Specializes FileHelper for JPEG images: files get the "jpg" extension, and generated names are
 * "KAMERA_" plus a timestamp to the millisecond. It caches scaled-down Bitmap previews of the temp
 * file and the final file. The previews are transient and are cleared whenever their file is
 * recreated. persist decodes the temp image and re-encodes it as JPEG at quality 75 into a new
 * final file, and it leaves the temp file in place.
 */
package de.garvetix.localdatabase.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileHelper extends FileHelper {
    protected transient Bitmap tempPreview;
    protected transient Bitmap filePreview;

    public ImageFileHelper()
    {

    }

    public ImageFileHelper(String path, int mode)
    {
        super(path, mode);
    }

    public ImageFileHelper(File saveLocation, int mode, String filename)
    {
        super(saveLocation, mode, filename, "jpg");
    }

    /**
     * Makes two passes: the first reads only the image size, and the second decodes with a sample
     * size. For example, a 4000x3000 photo requested at 400x300 gives factors 10 and 10.
     * BitmapFactory rounds 10 down to the power of two 8, giving 500x375. A zero request on one
     * axis gives factor 1, so the minimum makes the image full size.
     */
    private Bitmap _makeFilePreview(File file, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options bmpfac = new BitmapFactory.Options();
        bmpfac.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bmpfac);

        // Get the dimensions of the bitmap
        int photoW = bmpfac.outWidth;
        int photoH = bmpfac.outHeight;

        // Determine how much to scale down the image
        int widthScaleFactor = (reqWidth!=0)?photoW/reqWidth : 1;
        int heightScaleFactor = (reqHeight!=0)?photoH/reqHeight : 1;
        // Taking the smaller factor keeps both sides at or above the requested size. Photos
        // smaller than the request yield 0, which BitmapFactory treats as 1.
        int scaleFactor = Math.min(widthScaleFactor, heightScaleFactor);

        // Decode the image file into a Bitmap sized to fill the view
        bmpfac.inJustDecodeBounds = false;
        bmpfac.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), bmpfac);
    }

    public File createFile(File parent)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        String prefix = "KAMERA_" + timeStamp;

        return this.createFile(parent, prefix);
    }

    public File createFile(File parent, String filename) {
        super.createFile(parent, filename, "jpg");

        // Clears the cached preview so it is rebuilt from the new file.
        filePreview = null;
        return this.getFile();
    }

    public File createTempFile(File saveLocation) {
        super.createTempFile(saveLocation, "jpg");

        tempPreview = null;
        return this.getTempFile();
    }

    public Bitmap getTempFilePreview(int reqWidth, int reqHeight)
    {
        // The first call's size is cached; later calls with other sizes return that same bitmap.
        if(tempPreview == null) tempPreview = _makeFilePreview(this.getTempFile(), reqWidth, reqHeight);
        return tempPreview;
    }

    public Bitmap getFilePreview(int reqWidth, int reqHeight)
    {
        if(filePreview == null) filePreview = _makeFilePreview(this.getFile(), reqWidth, reqHeight);
        return filePreview;
    }

    public void persist(File saveLocation) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        String prefix = "KAMERA_" + timeStamp;

        File pic = this.createFile(saveLocation, prefix);

        // Decoded at full size; only the JPEG quality reduces the output.
        Bitmap bmp = BitmapFactory.decodeFile(this.getTempFile().getAbsolutePath());

        try (FileOutputStream fos = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        }
    }
}
