/*
 * Drives DialogActivity in each of its modes, chosen by a boolean extra. Checks the texts it
 * shows, the preferences it stores, its result codes and when it closes, using main-looper time
 * for delayed closes.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import storage.StorageHelper;
import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * The same preferences file the app reads, so the test can inspect and preset its keys.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE);

    ActivityController<DialogActivity> start(Intent intent) {
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    Intent mode(String extra) {
        return new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra(extra, true);
    }

    String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvText)).getText().toString();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void disclaimerAgreeStoresConsentThenCloses() {
        DialogActivity dialog = start(mode("disclaimer")).get();
        // The first agree stores consent and counts one launch, then switches to the
        // hearing-protection text instead of closing.
        dialog.findViewById(R.id.cbRateYes).performClick();
        assertTrue(prefs.getBoolean("disclaimerConsent", false));
        assertEquals(1, prefs.getInt("launchTimes", 0));
        assertEquals(dialog.getString(R.string.hearing_protection), text(dialog));

        // The second agree shows the starting text; the dialog stays open at once and is closing
        // by 1500 ms of looper time.
        dialog.findViewById(R.id.cbRateYes).performClick();
        assertEquals(dialog.getString(R.string.starting_app), text(dialog));
        assertFalse(dialog.isFinishing());
        idle(1500);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void ratingOpensTheStoreThenThanks() {
        ActivityController<DialogActivity> controller = start(mode("rating"));
        DialogActivity dialog = controller.get();
        // Opening a rating dialog counts itself; the second dialog below brings the count to 2.
        assertEquals(1, prefs.getInt("ratingDialogs", 0));
        dialog.findViewById(R.id.cbRateYes).performClick();
        // Yes opens the store page and marks rating done before the user comes back.
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=sytador.app", store.getDataString());
        assertTrue(prefs.getBoolean("ratingComplete", false));

        // Pausing and resuming plays the return from the store, which switches to the thanks text
        // and a delayed close.
        controller.pause().resume();
        assertEquals(dialog.getString(R.string.thanks), text(dialog));
        idle(1500);
        assertTrue(dialog.isFinishing());

        DialogActivity declined = start(mode("rating")).get();
        assertEquals(2, prefs.getInt("ratingDialogs", 0));
        // No closes at once, without a delay.
        declined.findViewById(R.id.cbRateNo).performClick();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void directoryChoiceIsExclusiveAndStoredOnOk() {
        prefs.edit().putBoolean("ratingComplete", true).commit();
        DialogActivity dialog = start(mode("directory")).get();
        File internal = StorageHelper.getStorageDirectory(dialog);
        // With internalStorage unset, the folder shown is the internal one, and this mode does not
        // close by itself.
        assertEquals(internal.toString(), text(dialog));
        idle(1500);
        assertFalse(dialog.isFinishing());
        CheckBox internalBox = dialog.findViewById(R.id.cbRateYes);
        CheckBox externalBox = dialog.findViewById(R.id.cbRateNo);
        assertTrue(internalBox.isChecked());

        // The two boxes act as a pair: checking one clears the other, and clicking the checked box
        // again keeps it checked, so one choice is always set.
        externalBox.performClick();
        assertTrue(externalBox.isChecked());
        assertFalse(internalBox.isChecked());
        externalBox.performClick();
        assertTrue(externalBox.isChecked());

        // OK writes the choice and closes, and from then on StorageHelper returns the external
        // folder.
        dialog.findViewById(R.id.btOk).performClick();
        assertFalse(prefs.getBoolean("internalStorage", true));
        assertTrue(dialog.isFinishing());
        assertNotEquals(internal, StorageHelper.getStorageDirectory(dialog));
    }

    @Test
    public void signInAnswersOkAndExitAnswersCanceled() {
        // sendAudio picks the audio-sending text; without it, the same mode shows the e-mail
        // notification text.
        DialogActivity audio = start(mode("signIn").putExtra("sendAudio", true)).get();
        assertEquals(audio.getString(R.string.send_audio), text(audio));
        // Sign-in answers RESULT_OK and exit answers RESULT_CANCELED, and both close the dialog.
        audio.findViewById(R.id.btSignIn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        assertTrue(audio.isFinishing());

        DialogActivity notification = start(mode("signIn")).get();
        assertEquals(notification.getString(R.string.email_notification), text(notification));
        notification.findViewById(R.id.cbExit).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notification).getResultCode());
        assertTrue(notification.isFinishing());
    }
}
