/*
 * Decodes a department's Base64 image text into a Bitmap, which is null when BitmapFactory cannot
 * decode the bytes.
 */
package de.garvetix.demo.reinigung.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import de.garvetix.demo.reinigung.Model.Department;

public class Base64Utils {

    public static Bitmap getBitmap(Department department, String imageType) {
        // The header added here is split off again below, so imageType never reaches the decoder.
        String base64Image = "data:" + imageType + ";base64," + department.getBild();
        String[] pureBase64String = base64Image.split(",");

        byte[] decode = Base64.decode(pureBase64String[1], Base64.DEFAULT); // Only use the data part after the header

        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

}
