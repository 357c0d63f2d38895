/*
 * Shows one of four small dialogs in a panel that scales in. Boolean intent extras "disclaimer",
 * "rating", "directory" and "signIn" pick the mode, checked in that order so the first true one
 * wins. Each mode reuses the same title, text, two checkboxes and buttons, relabelling them and
 * wiring their click listeners in onCreate. Choices are kept in the shared "sytador" preferences
 * (disclaimer consent, rating progress, the internal-storage flag) or, for sign-in, returned as
 * the activity result. The disclaimer and rating modes close through hideDialog, which shrinks the
 * panel and then finishes; the rating mode relies on onResume to call it when the user comes back.
 */
package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import storage.StorageHelper;

import sytador.app.R;

public class DialogActivity extends Activity {

    SharedPreferences prefs;
    LinearLayout contentLayout;
    CheckBox rateYesCheck;
    CheckBox rateNoCheck;
    TextView titleView;
    TextView textView;
    ImageView logoView;
    Button okButton;
    /**
     * Created in onCreate; hideDialog posts the delayed finish on it, so hideDialog must not run
     * before onCreate has set it.
     */
    Handler handler;
    /**
     * Mode flags read once from the intent extras in onCreate. onCreate sets up only the first
     * true one, but onResume checks showRating on its own.
     */
    boolean showDisclaimer;
    boolean showRating;
    boolean showDirectory;

    /**
     * The sign-in views are made visible only in sign-in mode.
     */
    boolean showSignIn;
    LinearLayout gmailLayout;
    Button signInButton;
    CheckBox exitCheckBox;

    /**
     * Closes the dialog only after a disclaimer, or after a rating was completed. Otherwise it
     * returns without doing anything, so onResume can call it before a rating is done.
     */
    private void hideDialog() {
        // In disclaimer mode the panel shows a "starting" message in larger text before it closes,
        // whatever the rating state is.
        if (showDisclaimer) {
            textView.setText(getResources().getString(R.string.starting_app));
            titleView.setText("");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        else if (prefs.getBoolean("ratingComplete", false)){
            titleView.setText("");
            textView.setText(getResources().getString(R.string.thanks));
        }
        else {
            return;
        }
        // INVISIBLE rather than GONE keeps the box's space, so the panel keeps its size while the
        // text changes.
        rateNoCheck.setVisibility(View.INVISIBLE);
        // Timing: at 1000 ms a fresh Handler starts a 500 ms shrink, and at 1500 ms the stored
        // handler finishes, so the finish comes as the shrink ends (1000 + 500 = 1500).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.animate().scaleX(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                contentLayout.animate().scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Turns off the system exit animation, because the panel has already shrunk to
                // nothing.
                overridePendingTransition(0, 0);
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);
        // Replaces the system enter animation so that only the panel's own scale-in below is seen.
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);

        // The file name "sytador" must match the other activities, so they all share the same
        // keys.
        prefs = getSharedPreferences(
                "sytador", Context.MODE_PRIVATE);
        showDisclaimer = getIntent().getBooleanExtra("disclaimer", false);
        showRating = getIntent().getBooleanExtra("rating", false);
        showDirectory = getIntent().getBooleanExtra("directory", false);
        showSignIn = getIntent().getBooleanExtra("signIn", false);
        // Counts how often the rating dialog has been opened. A stored 2 becomes 3; a missing key
        // starts from 0, so the first showing stores 1.
        if (showRating) {
            int ratingDialogs = prefs.getInt("ratingDialogs", 0);
            ratingDialogs++;
            prefs.edit().putInt("ratingDialogs", ratingDialogs).apply();
        }

        gmailLayout = findViewById(R.id.llFromGmail);
        signInButton = findViewById(R.id.btSignIn);
        exitCheckBox = findViewById(R.id.cbExit);
        contentLayout = findViewById(R.id.llvContent);
        rateYesCheck = findViewById(R.id.cbRateYes);
        rateNoCheck = findViewById(R.id.cbRateNo);
        titleView = findViewById(R.id.tvTitle);
        textView = findViewById(R.id.tvText);
        logoView = findViewById(R.id.ivLogo);
        okButton = findViewById(R.id.btOk);

        // The panel starts at zero scale and grows to full size over 500 ms. Both animate() calls
        // return the view's single ViewPropertyAnimator, so X and Y scale together.
        contentLayout.setScaleX(0f);
        contentLayout.setScaleY(0f);
        contentLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        // Swaps the literal phrase "This app" in the layout's text for the app name. The mode
        // branches below may overwrite this text.
        textView.setText(textView.getText().toString().replace("This app", getResources().getString(R.string.app_name)));

        // Final so that the rating listener can build the store page address for this package.
        final String packageName = getPackageName();
        handler = new Handler();
        if(showDisclaimer) {
            String message = getResources().getString(R.string.welcome);
            // The resource holds literal backslash-n pairs. They are replaced with the platform
            // line separator so the title breaks into lines.
            if (System.getProperty("line.separator") != null) {
                message = message.replace("\\n", System.getProperty("line.separator"));
            }
            titleView.setText(message);
            textView.setText(getResources().getString(R.string.disclaimer_message));
            rateYesCheck.setText(getResources().getString(R.string.agree));
            rateNoCheck.setText(getResources().getString(android.R.string.cancel));
            // Agreeing takes two steps. The first click stores consent and sets launchTimes to 1,
            // shows the hearing-protection text, hides cancel and relabels this box OK. It then
            // swaps in a listener, so a second click calls hideDialog.
            rateYesCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putInt("launchTimes", 1).apply();
                    prefs.edit().putBoolean("disclaimerConsent", true).apply();
                    textView.setText(getResources().getString(R.string.hearing_protection));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    rateNoCheck.setVisibility(View.GONE);
                    rateYesCheck.setText(getResources().getString(android.R.string.ok));
                    // Clears the check left by the first click, so the OK step starts unchecked.
                    rateYesCheck.setChecked(false);
                    rateYesCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });
                }
            });
            rateNoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes every activity in this task and then stops the process with
                    // status 0.
                    finishAffinity();
                    System.exit(0);
                }
            });
        }
        else if (showRating) {
            String message = getResources().getString(R.string.rating_title);
            if (System.getProperty("line.separator") != null) {
                message = message.replace("\\n", System.getProperty("line.separator"));
            }
            titleView.setText(message);
            // Yes opens the store page and marks ratingComplete but does not close the dialog.
            // Closing happens when the user returns and onResume calls hideDialog.
            rateYesCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    // apply() writes to disk later but updates the in-memory value at once, so the
                    // getBoolean in hideDialog on resume already sees true.
                    prefs.edit().putBoolean("ratingComplete", true).apply();
                }
            });
            rateNoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No closes at once and leaves ratingComplete unset.
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        else if(showDirectory) {
            logoView.setVisibility(View.GONE);
            // The choice is saved only through the OK button, so it is shown here and the logo is
            // hidden to make room.
            okButton.setVisibility(View.VISIBLE);

            titleView.setText(R.string.storage_directory);
            rateYesCheck.setText(R.string.internal_directory);
            rateNoCheck.setText(R.string.external_directory);

            rateYesCheck.setButtonDrawable(R.drawable.custom_checkbox_rate_no);
            rateNoCheck.setButtonDrawable(R.drawable.custom_checkbox_rate_no);

            // A missing key counts as internal storage, so internal starts checked on first use.
            if (prefs.getBoolean("internalStorage", true)) {
                rateYesCheck.setChecked(true);
                rateNoCheck.setChecked(false);
            }
            else {
                rateYesCheck.setChecked(false);
                rateNoCheck.setChecked(true);
            }

            // Shows the path StorageHelper gives for the saved setting when the dialog opens; it
            // is not updated while the boxes are toggled.
            textView.setText(StorageHelper.getStorageDirectory(this).toString());
            textView.setTypeface(null);

            // The two options behave like radio buttons: one of them always stays checked
            rateYesCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rateYesCheck.isChecked()) {
                        rateNoCheck.setChecked(false);
                    }
                    else {
                        rateYesCheck.setChecked(true);
                    }
                }
            });
            rateNoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rateNoCheck.isChecked()) {
                        rateYesCheck.setChecked(false);
                    }
                    else {
                        rateNoCheck.setChecked(true);
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK saves. rateYesCheck is the internal option, so its checked state
                    // becomes internalStorage. Leaving with back keeps the old value.
                    prefs.edit().putBoolean("internalStorage", rateYesCheck.isChecked()).apply();
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        else if (showSignIn) {
            gmailLayout.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.VISIBLE);
            exitCheckBox.setVisibility(View.VISIBLE);

            textView.setTypeface(null);
            titleView.setTypeface(null);
            titleView.setText(R.string.gmail_api);

            // The optional "sendAudio" extra picks which of the two explanations is shown.
            if (getIntent().getBooleanExtra("sendAudio", false)) {
                textView.setText(R.string.send_audio);
            }
            else {
                textView.setText(R.string.email_notification);
            }

            // Sign-in mode uses its own button and exit box, so the two shared checkboxes are
            // removed from the layout.
            rateYesCheck.setVisibility(View.GONE);
            rateNoCheck.setVisibility(View.GONE);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity only reports the choice: RESULT_OK for sign-in here,
                    // RESULT_CANCELED for the exit box below.
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(0,0);
                }
            });
            exitCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        }
    }

    /**
     * Only the rating dialog closes here, once a rating is complete, including when returning
     * from the store. The disclaimer, directory and sign-in dialogs wait for the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, so on first show hideDialog returns early
        // unless ratingComplete is already stored.
        if (showRating){
            hideDialog();
        }
    }
}
