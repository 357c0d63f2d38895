/*
 * Shows a settings menu in a panel that scales in. Toggles are written to the shared "sytador"
 * preferences, and the chosen action goes back to the caller as a "menuSelection" string extra
 * with RESULT_OK. Each toggle saves its new state first and only then calls finishWithSelection,
 * so the caller can read the updated preferences. The remove-ads and directory entries are hidden
 * on open; a purchase finished in RemoveAdsActivity is passed on with its "purchaseSelection". A
 * tap on the wrapper layout closes the menu without setting a result.
 */
package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import sytador.app.R;

public class MenuActivity extends Activity {

    SharedPreferences prefs;
    Handler handler;
    CheckBox removeAdsCheck;
    CheckBox soundFlashingCheck;
    CheckBox layoutCheck;
    CheckBox toggleRecordCheck;
    CheckBox toggleBoosterSliderCheck;
    CheckBox directoryCheck;
    CheckBox exitAppCheck;
    LinearLayout wrapperLayout;
    LinearLayout contentLayout;
    LinearLayout optionsLayout;
    /**
     * Shared by startActivityForResult for RemoveAdsActivity and the check in onActivityResult.
     */
    final int purchaseRequestCode = 1;

    /**
     * Copies only the five known selections into the extra. Any other string still returns
     * RESULT_OK but with no "menuSelection" extra.
     */
    private void finishWithSelection(String menuSelection) {
        Intent returnIntent = new Intent();
        switch (menuSelection) {
            case "sound_flashing":
                returnIntent.putExtra("menuSelection", "sound_flashing");
                break;
            case "toggle_record_tab":
                returnIntent.putExtra("menuSelection", "toggle_record_tab");
                break;
            case "toggle_booster_slider":
                returnIntent.putExtra("menuSelection", "toggle_booster_slider");
                break;
            case "exit_app":
                returnIntent.putExtra("menuSelection", "exit_app");
                break;
            case "choose_directory":
                returnIntent.putExtra("menuSelection", "choose_directory");
                break;
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the purchase choice from RemoveAdsActivity is passed up as selection
        // "purchase", along with its "purchaseSelection" string.
        if(requestCode == purchaseRequestCode) {
            if(resultCode == Activity.RESULT_OK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("menuSelection", "purchase");
                returnIntent.putExtra("purchaseSelection", data.getStringExtra("purchaseSelection"));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(0,0);
            }
            // Any other result from the purchase screen also closes the menu, with no result set.
            finish();
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Replaces the system enter animation so that only the panel's scale-in is seen.
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);

        prefs = getSharedPreferences(
                "sytador", Context.MODE_PRIVATE);
        handler = new Handler();
        wrapperLayout = findViewById(R.id.llWrapper);
        contentLayout = findViewById(R.id.llvContent);
        optionsLayout = findViewById(R.id.llLayoutOptions);
        removeAdsCheck = findViewById(R.id.cbRemoveAds);
        soundFlashingCheck = findViewById(R.id.cbSoundFlashing);
        layoutCheck = findViewById(R.id.cbLayout);
        toggleRecordCheck = findViewById(R.id.cbToggleRecord);
        toggleBoosterSliderCheck = findViewById(R.id.cbToggleBoosterSlider);
        directoryCheck = findViewById(R.id.cbDirectory);
        exitAppCheck = findViewById(R.id.cbExitApp);

        // Hidden on open. Its listener below still returns "choose_directory" if the box is made
        // visible.
        directoryCheck.setVisibility(View.GONE);

        // The layout options start collapsed and are toggled by layoutCheck.
        optionsLayout.setVisibility(View.GONE);
        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding makes the options visible first and then grows them from zero over 500
                // ms. Collapsing shrinks them over 500 ms and sets them GONE only after a matching
                // 500 ms delay, so the space is freed once the shrink ends.
                if (layoutCheck.isChecked()) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setScaleX(0f);
                    optionsLayout.setScaleY(0f);
                    optionsLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    optionsLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                }
                else {
                    optionsLayout.setScaleX(1f);
                    optionsLayout.setScaleY(1f);
                    optionsLayout.animate().scaleX(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    optionsLayout.animate().scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            optionsLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });

        // The whole panel scales in from nothing over 500 ms when the menu opens.
        contentLayout.setScaleX(0f);
        contentLayout.setScaleY(0f);
        contentLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        prefs.getBoolean("purchased_a", false);
        prefs.getBoolean("purchased_r", false);
        prefs.getBoolean("purchased_t", false);
        // All purchases are treated as done, so the remove-ads option is always hidden
        removeAdsCheck.setVisibility(View.GONE);

        // Opens the purchase screen for a result and hides the menu panel while it is shown. The
        // box is unchecked again so it reads unchecked when the user comes back.
        removeAdsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(removeAdsCheck.isChecked()) {
                    Intent purchaseTypes = new Intent(MenuActivity.this, RemoveAdsActivity.class);
                    startActivityForResult(purchaseTypes, purchaseRequestCode);
                    contentLayout.setVisibility(View.GONE);
                    removeAdsCheck.setChecked(false);
                }
            }
        });

        if (prefs.getBoolean("purchased_a", false) && prefs.getBoolean("purchased_r", false)
                && prefs.getBoolean("purchased_t", false)) {
            removeAdsCheck.setVisibility(View.GONE);
        }
        // A missing key means sound flashing is off; the record tab and booster slider below
        // default to shown.
        soundFlashingCheck.setChecked(prefs.getBoolean("soundFlashing", false));
        soundFlashingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the click, so the value stored is the new state.
                if (soundFlashingCheck.isChecked()) {
                    prefs.edit().putBoolean("soundFlashing", true).apply();
                }
                else {
                    prefs.edit().putBoolean("soundFlashing", false).apply();
                }
                finishWithSelection("sound_flashing");
            }
        });

        // Stored under showRecordTab, default true, then reported to the caller as
        // "toggle_record_tab".
        toggleRecordCheck.setChecked(prefs.getBoolean("showRecordTab", true));
        toggleRecordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleRecordCheck.isChecked()) {
                    prefs.edit().putBoolean("showRecordTab", true).apply();
                }
                else {
                    prefs.edit().putBoolean("showRecordTab", false).apply();
                }
                finishWithSelection("toggle_record_tab");
            }
        });

        // Stored under showBoosterSlider, default true, then reported to the caller as
        // "toggle_booster_slider".
        toggleBoosterSliderCheck.setChecked(prefs.getBoolean("showBoosterSlider", true));
        toggleBoosterSliderCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleBoosterSliderCheck.isChecked()) {
                    prefs.edit().putBoolean("showBoosterSlider", true).apply();
                }
                else {
                    prefs.edit().putBoolean("showBoosterSlider", false).apply();
                }
                finishWithSelection("toggle_booster_slider");
            }
        });

        directoryCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection("choose_directory");
            }
        });

        exitAppCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit selection is sent only when the click leaves the box checked;
                // unchecking it does nothing and the menu stays open.
                if (exitAppCheck.isChecked()) {
                    finishWithSelection("exit_app");
                }
            }
        });

        wrapperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call here, so the caller gets RESULT_CANCELED with no data.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
