package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

    /**
     * The recordings folder that the "internalStorage" preference chooses: the app's own storage
     * when it is true or was never written, shared external storage otherwise.
     */
    public static File getStorageDirectory(Context context) {
        // The default true must agree with MainActivity.onResume, which reads the same key to set
        // needsStorageAccess.
        if (context.getSharedPreferences("sytador", Context.MODE_PRIVATE).getBoolean("internalStorage", true)) {
            return new File(context.getFilesDir(), "recordings");
        }
        return new File(Environment.getExternalStorageDirectory(), "Sytador");
    }
}
