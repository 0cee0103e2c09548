/*
 * Checks the update dialog shown after the game sends closeWelcome. The stubs.upgrade system
 * properties set the version answered and whether the update is forced. The dialog then decides
 * whether the account choice may follow.
 */
package com.drarotia.collegeTW;

import android.content.Intent;
import android.view.View;

import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.dialog.UpgradeDialog;
import com.obvelix.three.utils.PreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends GameCase {

    @Test
    public void optionalUpdateHoldsTheAccountChoiceUntilCancelled() throws Exception {
        // In these tests, version 2 is what brings up UpgradeDialog.
        System.setProperty("stubs.upgrade.version", "2");
        startMain();
        send("{\"type\":0,\"msg\":\"closeWelcome\"}");
        await(() -> top() instanceof UpgradeDialog);
        assertEquals("test-device", PreferenceUtil.getString(app, "device"));
        // The upgrade request carries the device id that was stored in the preferences.
        assertTrue(received().toString().contains("/upgrade {} device=test-device"));
        assertEquals(View.VISIBLE, top().findViewById(R.id.tv_cancel).getVisibility());

        // A type 1 message while the dialog shows must not replace it. The account choice,
        // SelectDialog, comes only after tv_cancel.
        send("{\"type\":1}");
        assertTrue(top() instanceof UpgradeDialog);
        tap("tv_upgrade");
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store opens through a market: URI for the app's package, not through an https
        // address.
        assertEquals("market://details?id=com.drarotia.collegeTW", store.getDataString());
        tap("tv_cancel");
        assertTrue(top() instanceof SelectDialog);
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        System.setProperty("stubs.upgrade.version", "2");
        System.setProperty("stubs.upgrade.force", "1");
        startMain();
        send("{\"type\":0,\"msg\":\"closeWelcome\"}");
        await(() -> top() instanceof UpgradeDialog);
        // With force set, the cancel view is GONE, and a back press leaves the dialog on top.
        assertEquals(View.GONE, top().findViewById(R.id.tv_cancel).getVisibility());
        top().onBackPressed();
        assertTrue(top() instanceof UpgradeDialog);
    }
}
