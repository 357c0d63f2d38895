/*
 * Checks MenuActivity's choices: each toggle flips its stored preference and answers RESULT_OK
 * with its selection name. Exit answers only when checked, and a tap outside cancels. The layout
 * options hide after a delay, and the purchase path answers by the purchase result.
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The preferences file the menu writes its toggles to.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE);

    @Test
    public void eachToggleStoresItsPreferenceAndAnswersItsSelection() {
        // Each row is the box id, its preference key, the state a fresh preference shows, and the
        // selection name it answers.
        Object[][] toggles = {
                {R.id.cbSoundFlashing, "soundFlashing", false, "sound_flashing"},
                {R.id.cbToggleRecord, "showRecordTab", true, "toggle_record_tab"},
                {R.id.cbToggleBoosterSlider, "showBoosterSlider", true, "toggle_booster_slider"}};
        for (Object[] toggle : toggles) {
            // A fresh menu for each row; the keys differ, so one row's stored change does not
            // touch the next.
            MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
            boolean before = (Boolean) toggle[2];
            assertEquals(before, ((CheckBox) menu.findViewById((Integer) toggle[0])).isChecked());
            menu.findViewById((Integer) toggle[0]).performClick();
            // The default passed is the state before, so the read differs from it only when the
            // click wrote the opposite.
            assertEquals(!before, prefs.getBoolean((String) toggle[1], before));
            assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
            assertEquals(toggle[3], shadowOf(menu).getResultIntent().getStringExtra("menuSelection"));
        }
    }

    @Test
    public void exitAnswersOnlyWhenChecked() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        CheckBox exit = menu.findViewById(R.id.cbExitApp);
        // setChecked first makes the next click uncheck the box, which answers nothing and leaves
        // the menu open; the second click checks it again.
        exit.setChecked(true);
        exit.performClick();
        assertFalse(menu.isFinishing());
        exit.performClick();
        assertEquals("exit_app", shadowOf(menu).getResultIntent().getStringExtra("menuSelection"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void tapOutsideCancels() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.llWrapper).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
    }

    @Test
    public void layoutOptionsOpenAndCloseAfterTheShrink() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        View options = menu.findViewById(R.id.llLayoutOptions);
        assertEquals(View.GONE, options.getVisibility());
        menu.findViewById(R.id.cbLayout).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        // The second click starts hiding, but the options stay visible until 500 ms of looper time
        // have passed.
        menu.findViewById(R.id.cbLayout).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void purchaseEndsUnpaidUnlessTheResultIsOk() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        View removeAds = menu.findViewById(R.id.cbRemoveAds);
        // The box is hidden, but performClick still runs its listener.
        assertEquals(View.GONE, removeAds.getVisibility());
        removeAds.performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(RemoveAdsActivity.class.getName(), purchase.intent.getComponent().getClassName());

        // RemoveAdsActivity finishes in onCreate with RESULT_CANCELED and no data, and that answer
        // is passed back to the menu as is.
        RemoveAdsActivity store = Robolectric.buildActivity(RemoveAdsActivity.class, purchase.intent).setup().get();
        assertTrue(store.isFinishing());
        shadowOf(menu).receiveResult(purchase.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Without RESULT_OK, the menu closes with RESULT_CANCELED and no result intent.
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        assertNull(shadowOf(menu).getResultIntent());

        MenuActivity paid = Robolectric.setupActivity(MenuActivity.class);
        paid.findViewById(R.id.cbRemoveAds).performClick();
        // A RESULT_OK answer makes the menu report purchase and pass purchaseSelection through.
        shadowOf(paid).receiveResult(shadowOf(paid).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("purchaseSelection", "remove_ads"));
        assertEquals("purchase", shadowOf(paid).getResultIntent().getStringExtra("menuSelection"));
        assertEquals("remove_ads", shadowOf(paid).getResultIntent().getStringExtra("purchaseSelection"));
    }
}
