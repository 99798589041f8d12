/*
 * Builds a timestamped JPEG path in a CAMERA_SMART_SAVER folder under the public Pictures
 * directory, creating the folder if needed but not the file.
 */
package com.pridedex.helpers;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryHelper {

    public static final String CAMERA_TMP = "CAMERA_SMART_SAVER";

    public static File getImageFileName() {
        File sdDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File myDir = new File(sdDir, CAMERA_TMP);

        myDir.mkdirs();

        // The timestamp has one-second resolution, giving names like Picture_ plus 14 digits plus
        // .jpg, so two calls in the same second return the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date());
        String photoFile = "Picture_" + date + ".jpg";

        String filename = myDir.getPath() + File.separator + photoFile;
        return new File(filename);
    }
}
