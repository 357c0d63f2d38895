/*
 * Lists the files of the storage directory, newest first, in a single-column RecyclerView backed
 * by FileListAdapter. On API 23 and up, when MainActivity.needsStorageAccess is set, it asks for
 * read and then write storage permission, one request at a time, and loads the list only once both
 * are granted. Refusing either one closes the activity. Pressing OK sets FileListAdapter.stopped,
 * stops the adapter's player if it is playing and releases it; onDestroy sets the flag and
 * releases it again.
 */
package sytador.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import ui.files.FileListAdapter;

import storage.StorageHelper;

import sytador.app.R;

public class FilesActivity extends Activity {

    RecyclerView filesView;
    Button okButton;
    /**
     * Request codes that tell the two permission results apart in onRequestPermissionsResult.
     */
    int readPermissionRequestCode = 1888;
    int writePermissionRequestCode = 1889;

    /**
     * Returns null when the directory is missing and can't be created, or when listing it fails.
     * Otherwise it returns the entries, possibly none, newest first. Calling it creates the
     * directory as a side effect.
     */
    public static File[] getFiles(Context context) {
        File[] files;
        File rootDirectory = StorageHelper.getStorageDirectory(context);
        // Short-circuit: mkdirs is tried only when the directory does not exist yet.
        if (rootDirectory.exists() || rootDirectory.mkdirs()) {
            // listFiles itself returns null on an I/O error, for example when access is denied.
            files = rootDirectory.listFiles();
            if (files == null)
                return null;
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // The arguments are swapped to sort in descending order: times 200 and 100
                    // give a positive result for (100, 200), so 200 sorts first. Long.compare
                    // avoids the overflow that subtracting longs into an int could cause.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            return files;
        }
        else {
            return null;
        }
    }

    public void requestStorageAndLoad() {
        // Asks for write access if it is still needed. The answer arrives in
        // onRequestPermissionsResult under writePermissionRequestCode.
        if (MainActivity.needsStorageAccess && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequestCode);
        }
        else {
            // Rechecks read access too, so files load only when both permissions are in place.
            if (!needsStoragePermission()) {
                loadFiles();
            }
        }
    }

    /**
     * True when storage access is needed and read or write is not granted. Always false when
     * MainActivity.needsStorageAccess is false.
     */
    public boolean needsStoragePermission() {
        if (MainActivity.needsStorageAccess && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return MainActivity.needsStorageAccess && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes getFiles' result unchanged, null included, to the adapter, then redraws the whole
     * list.
     */
    public void loadFiles() {
        ((FileListAdapter)filesView.getAdapter()).setFiles(this, getFiles(this));
        filesView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        filesView = findViewById(R.id.rvFiles);
        // A span count of 1 gives a single vertical column.
        filesView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // Set before any load, because loadFiles reads the adapter back from the view and casts
        // it.
        filesView.setAdapter(new FileListAdapter());
        // Below API 23 permissions are granted at install, so the files load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read permission is requested first. The write request follows from
            // onRequestPermissionsResult through requestStorageAndLoad.
            if (MainActivity.needsStorageAccess && ContextCompat.checkSelfPermission(FilesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FilesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readPermissionRequestCode);
            }
            else {
                requestStorageAndLoad();
            }
        }
        else {
            loadFiles();
        }
        okButton = findViewById(R.id.btOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListAdapter adapter = (FileListAdapter) filesView.getAdapter();
                // stopped is a static flag on FileListAdapter, set before the player is stopped.
                FileListAdapter.stopped = true;
                // The player is stopped only while it is playing, then released either way.
                if (adapter.player.isPlaying()) {
                    adapter.player.stop();
                }
                adapter.player.release();
                finish();
            }
        });
    }

    /**
     * Leaving by back skips the OK button, so the player is released here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileListAdapter.stopped = true;
        ((FileListAdapter) filesView.getAdapter()).player.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when a request is interrupted, counts as a refusal and closes
        // the activity. On a grant the flow goes read (1888), then write (1889), then loadFiles
        // once needsStoragePermission returns false.
        if (requestCode == readPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestStorageAndLoad();
            }
            else {
                finish();
            }
        }
        if (requestCode == writePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!needsStoragePermission()) {
                    loadFiles();
                }
            }
            else {
                finish();
            }
        }
    }
}
