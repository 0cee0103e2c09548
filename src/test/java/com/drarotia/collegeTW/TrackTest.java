/*
 * Checks what the app reports while the game plays. This covers the visitor login request and its
 * logged URL, parameters and result. It also covers the zone stored from a type 18 message and
 * carried into orders, and the analytics events for game messages 13 to 16. The last test covers
 * the heartbeat that repeats until the back key. The helpers read the logs and recorded requests
 * kept by the test base, so each assertion depends on a log tag and on the exact text of a record.
 */
package com.drarotia.collegeTW;

import android.view.KeyEvent;

import com.obvelix.three.utils.PreferenceUtil;

import java.util.Arrays;

import org.junit.Test;

import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrackTest extends GameCase {

    /**
     * Whether the event was logged under the tag with each of the parameters.
     */
    private static boolean logged(String tag, String event, String... params) {
        // An entry matches when it begins with the event name and a space, so "Level_1" never
        // matches "Level_10 ...". Each param may appear anywhere in the entry. With no params,
        // only the name counts.
        return logs(tag).stream().anyMatch(e -> e.startsWith(event + " ") && Arrays.stream(params).allMatch(e::contains));
    }

    private long hearts() {
        // Heartbeats are counted by record text with the stored account as openid, so the account
        // must be stored before this is called.
        String heart = "{behaviour=heart, channel=201, openid=" + PreferenceUtil.getString(app, "account") + "}";
        return received().stream().filter(r -> r.contains(heart)).count();
    }

    @Test
    public void zoneIsStoredPointedAndCarriedByOrders() throws Exception {
        loginAsVisitor();
        String account = PreferenceUtil.getString(app, "account");
        assertTrue(logs("Doc-Url").contains("http://localhost:8090/user/login"));
        // The login parameters are logged formatted, with newline and tab indents, and
        // account_type 4 for a visitor.
        assertTrue(logs("Doc-Param").contains("{\n\t\"account_type\":\"4\"\n}"));
        assertTrue(logs("Doc-Result").stream().anyMatch(r -> r.contains("\"account\":\"" + account + "\"")));

        // server 7 is stored as an int preference and reported as zone 7.
        send("{\"type\":18,\"data\":{\"server\":7}}");
        assertEquals(7, PreferenceUtil.getInt(app, "server"));
        awaitReceived("{behaviour=zone, channel=201, openid=" + account + ", zone=7}");
        // An order made after the zone message must carry zone=7 next to the product title, here
        // for gems_60.
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_60\"}}");
        awaitReceived("title=60 Gems, zone=7}");
    }

    @Test
    public void gameAnalyticsLogTheirEventsAndMilestones() throws Exception {
        startMain();
        send("{\"type\":13,\"data\":{\"through\":\"1\"}}");
        send("{\"type\":13,\"data\":{\"through\":\"7\"}}");
        send("{\"type\":14,\"data\":{\"level\":\"10\"}}");
        send("{\"type\":15,\"data\":{\"item_name\":\"sword\",\"coin\":\"5\",\"diamond\":\"2\"}}");
        send("{\"type\":16,\"data\":{\"coin\":\"9\",\"diamond\":\"3\"}}");
        // For through 7 only achieved_level and post_score are expected. The assertFalse below
        // checks that it gives no Level_7 or level_7 event, unlike through 1.
        assertTrue(logged("AppEvents", "achieved_level", "level=7"));
        assertTrue(logged("FirebaseAnalytics", "post_score", "through=through_7", "score=7"));
        assertTrue(logged("AppEvents", "Level_1", "level=1") && logged("FirebaseAnalytics", "level_1", "level=1"));
        assertFalse(logged("AppEvents", "Level_7") || logged("FirebaseAnalytics", "level_7"));
        assertTrue(logged("AppEvents", "Level Up", "level=10") && logged("FirebaseAnalytics", "level_up", "level=10"));
        assertTrue(logged("AppEvents", "Grade_10") && logged("FirebaseAnalytics", "grade_10"));
        assertTrue(logged("AppEvents", "Spend", "item_name=sword", "value=5", "diamond=2"));
        // Firebase gets the value as a double (5 becomes 5.0), names the currency coin, and
        // prefixes the diamond count with 钻石：.
        assertTrue(logged("FirebaseAnalytics", "spend_virtual_currency", "item_name=sword", "value=5.0", "virtual_currency_name=coin", "diamond=钻石：2"));
        assertTrue(logged("AppEvents", "Earn", "value=9", "diamond=3"));
        assertTrue(logged("FirebaseAnalytics", "earn_virtual_currency", "value=9.0", "virtual_currency_name=coin", "diamond=钻石：3"));
    }

    @Test
    public void heartbeatsEveryTenSecondsUntilBack() throws Exception {
        Start.device(app, "heart-device");
        loginAsVisitor();
        // The sleeps are real time. 12 seconds after the first heartbeat must bring exactly one
        // more. 10.5 seconds after the back key must bring none, so the back key has to stop the
        // heartbeat. The test takes over 22 seconds.
        await(() -> hearts() == 1);
        Thread.sleep(12000);
        assertEquals(2, hearts());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(10500);
        assertEquals(2, hearts());
    }
}
