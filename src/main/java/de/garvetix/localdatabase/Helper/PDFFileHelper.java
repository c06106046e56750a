/*
 * Specializes FileHelper for PDF documents: files get the "pdf" extension, and generated names are
 * "DOKUMENT_" plus a timestamp to the millisecond. Previews are bitmaps of the first page, cached
 * in transient fields and cleared when their file changes. persist uses the base byte copy, so the
 * temp file is deleted afterwards.
 */
package de.garvetix.localdatabase.Helper;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFFileHelper extends FileHelper {

    protected transient Bitmap tempPreview;
    protected transient Bitmap filePreview;

    public PDFFileHelper()
    {

    }

    public PDFFileHelper(String path, int mode)
    {
        super(path, mode);
    }

    public PDFFileHelper(File saveLocation, int mode, String filename)
    {
        super(saveLocation, mode, filename, "pdf");
    }

    /**
     * Renders page 0 into a bitmap of exactly reqWidth by reqHeight. With no clip or transform the
     * page is scaled to fill it, so mismatched proportions stretch the page. Returns null on an IO
     * failure.
     */
    private Bitmap _makeFilePreview(File file, int reqWidth, int reqHeight)
    {
        ParcelFileDescriptor descriptor;
        PdfRenderer.Page thisPage;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            thisPage = renderer.openPage(0);

            Bitmap bmp = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
            thisPage.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // closing the renderer closes the descriptor as well
            thisPage.close();
            renderer.close();

            return bmp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public File createFile(File parent)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        String prefix = "DOKUMENT_" + timeStamp;

        return this.createFile(parent, prefix);
    }

    public File createFile(File parent, String filename) {
        super.createFile(parent, filename, "pdf");

        filePreview = null;
        return this.getFile();
    }

    public File createTempFile(File saveLocation) {
        super.createTempFile(saveLocation, "pdf");

        tempPreview = null;
        return this.getTempFile();
    }

    public Bitmap getTempFilePreview(int reqWidth, int reqHeight)
    {
        // A null result is not remembered as cached, so a failed render is tried again on the next
        // call.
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
        String prefix = "DOKUMENT_" + timeStamp;

        super.persist(saveLocation, prefix, "pdf");
        // The base persist calls the three-argument createFile, which does not clear the preview,
        // so it is cleared here.
        filePreview = null;
    }
}
