/*
 * Checks MainActivity's start-up: the disclaimer opens only until consent is stored, onResume sets
 * needsStorageAccess from the storage preference, and a menu result closes the screen only for
 * exit_app.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartOpensDisclaimerAndLaterStartsDoNot() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // setupActivity has already run onCreate, so the disclaimer intent is the first started
        // activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("disclaimer", false));

        RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE)
                .edit().putBoolean("disclaimerConsent", true).putBoolean("internalStorage", false).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        // internalStorage false means the folder is on shared storage, and setupActivity's resume
        // step sets the flag.
        assertTrue(MainActivity.needsStorageAccess);
    }

    @Test
    public void menuExitClosesAndOtherSelectionsDoNot() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Drains the disclaimer intent so the next one read is the menu.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btMenu).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());

        // Both results reuse the menu intent so they reach the request code the menu was started
        // with.
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("menuSelection", "sound_flashing"));
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("menuSelection", "exit_app"));
        assertTrue(main.isFinishing());
    }
}
