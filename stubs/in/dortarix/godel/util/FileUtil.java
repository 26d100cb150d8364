// Stand-in for the payment SDK's (in.dortarix.godel) file helper: the bytes of an asset, or of a file the
// SDK saved in its private "dortarix" directory.
package in.dortarix.godel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static byte[] getAssetFileAsByte(String fileName, Context context) throws IOException {
        return readAll(context.getAssets().open(fileName));
    }

    /**
     * Null when the file was never saved.
     */
    public static byte[] getInternalStorageFileAsByte(String fileName, Context context) throws IOException {
        File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), fileName);
        if (!file.exists()) {
            return null;
        }
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
