package sytador.app.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the purchase screen: billing is not rebuilt here, so it always answers unpaid
 * (RESULT_CANCELED) and closes.
 */
public class RemoveAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before finish so the caller's onActivityResult receives this code.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
