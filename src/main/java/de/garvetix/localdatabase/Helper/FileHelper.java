/*
 * Tracks two files, a temporary one and a final one, and selects between them with the INIT_TEMP
 * and INIT_FILE mode values. Constructors either wrap an existing path or create a new empty file
 * in a directory. persist creates the final file, copies the temp file's bytes into it and then
 * deletes the temp file. readFromStream fills whichever file a mode selects, and getMimeType maps
 * that file's extension to a MIME type.
 */
package de.garvetix.localdatabase.Helper;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper implements Serializable
{
    public static final int INIT_TEMP = 1;
    public static final int INIT_FILE = 2;

    private File tempFile = null;
    private File file = null;

    public FileHelper()
    {

    }

    /**
     * A mode other than the two constants leaves both files null.
     */
    public FileHelper(String path, int mode)
    {
        this();

        switch(mode)
        {
            case INIT_FILE:
                file = new File(path);
                break;
            case INIT_TEMP:
                tempFile = new File(path);
                break;
        }
    }

    /**
     * With INIT_TEMP, filename is ignored and a timestamped name is generated instead.
     */
    public FileHelper(File saveLocation, int mode, String filename, String fileExtension)
    {
        switch(mode)
        {
            case INIT_FILE:
            {
                this.createFile(saveLocation, filename, fileExtension);
                break;
            }
            case INIT_TEMP:
            {
                this.createTempFile(saveLocation, fileExtension);
                break;
            }
        }
    }

    private File _createFile(File saveLocation, String prefix, String extension){
        if(!saveLocation.exists()) saveLocation.mkdir();

        try {
            // The name is prefix, a dot, then the extension; for example "report" and "pdf" give
            // report.pdf.
            File image = new File(saveLocation, prefix + "." + extension);
            // createNewFile does nothing if the file already exists, so an existing file of that
            // name is reused with its contents.
            image.createNewFile();

            return image;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Could not create image file", e);
        }
    }

    /**
     * Any mode value other than the two constants leaves ext null, so the method returns null.
     */
    public String getMimeType(int mode)
    {
        String ext = null;

        switch(mode)
        {
            case FileHelper.INIT_TEMP:
                ext = MimeTypeMap.getFileExtensionFromUrl(tempFile.getAbsolutePath());
                break;
            case FileHelper.INIT_FILE:
                ext = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                break;
        }

        String mimetype = null;
        if(ext != null) mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        return mimetype;
    }

    public File createFile(File parent, String filename, String extension){
        file = _createFile(parent, filename, extension);
        return file;
    }

    public File createTempFile(File parent, String tempExtension){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix ends in an underscore, so names look like FILE_<date>_<time>_.<ext> and are
        // unique only to the second.
        String prefix = "FILE_" + timeStamp + "_";
        Log.d("debug", "creating temp file");

        tempFile = _createFile(parent, prefix, tempExtension);
        return tempFile;
    }

    public File getTempFile(){
        return tempFile;
    }

    public File getFile(){
        return file;
    }

    public void persist(File path, String filename, String extension) throws IOException {
        // This must run first: it sets the file field that the output stream below writes to.
        createFile(path, filename, extension);

        try(
            InputStream inputStream = new FileInputStream(tempFile);
            OutputStream outputStream = new FileOutputStream(file)
        ) {
            byte[] buffer = new byte[1024];
            int s;
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while((s = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, s);
            }
        }

        // Runs only after a full copy; if an IOException escapes, the temp file is kept.
        cleanup();
    }

    public void cleanup(){
        if(tempFile != null && tempFile.exists()) tempFile.delete();
    }

    /**
     * The caller owns fis and must close it. IO errors are printed and swallowed, so the target
     * may be left partly written.
     */
    public void readFromStream(InputStream fis, int initMode)
    {
        File targetFile = null;
        switch(initMode)
        {
            case INIT_FILE:
                targetFile = file;
                break;
            case INIT_TEMP:
                targetFile = tempFile;
                break;
        }

        // Read until the end of the stream: available() may count only what has arrived so far.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            int s;
            while((s = fis.read(buffer)) > 0)
            {
                fos.write(buffer, 0, s);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
