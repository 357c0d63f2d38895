package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import sytador.app.R;

/**
 * The launcher: shows the spectrum view and leads to the menu and to the recordings.
 */
public class MainActivity extends Activity {

    /**
     * True while the recordings folder is on shared external storage, so FilesActivity asks for
     * the storage permissions.
     */
    public static boolean needsStorageAccess;
    SharedPreferences prefs;
    /**
     * Tags menu requests so onActivityResult can tell them from other results.
     */
    final int menuRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(
                "sytador", Context.MODE_PRIVATE);

        findViewById(R.id.btMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, MenuActivity.class), menuRequestCode);
            }
        });
        findViewById(R.id.btFiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FilesActivity.class));
            }
        });

        // Shown on every start until DialogActivity stores the consent.
        if (!prefs.getBoolean("disclaimerConsent", false)) {
            startActivity(new Intent(this, DialogActivity.class).putExtra("disclaimer", true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, since the directory dialog can change the choice while this screen
        // waits behind it. The default true matches StorageHelper.
        needsStorageAccess = !prefs.getBoolean("internalStorage", true);
    }

    /**
     * MenuActivity has stored the other selections already; only exit needs an answer here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only after RESULT_OK, so a cancelled menu that sends no intent never
        // reaches getStringExtra.
        if (requestCode == menuRequestCode && resultCode == Activity.RESULT_OK
                && "exit_app".equals(data.getStringExtra("menuSelection"))) {
            finish();
        }
    }
}
