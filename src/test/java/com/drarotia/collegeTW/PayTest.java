/*
 * Tests in-app purchase through the bridge. A type 3 message with a sku_id runs the Google Play
 * purchase, the app records the order with the server, and the game gets back a status for each
 * outcome. The static answers on BillingClient decide how connecting and purchasing go.
 */
package com.drarotia.collegeTW;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvelix.three.dialog.LoadingDialog;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends GameCase {

    @After
    public void unpaid() {
        // These answers are static and shared by every test, so they are reset to a cancelled
        // purchase and a working connection.
        BillingClient.purchaseAnswer = BillingClient.BillingResponseCode.USER_CANCELED;
        BillingClient.connectAnswer = BillingClient.BillingResponseCode.OK;
    }

    private long purchaseEvents() {
        // Counts the purchase app events, so the sandbox case can show it adds none.
        return logs("AppEvents").stream().filter(event -> event.startsWith("purchase ")).count();
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        loginAsVisitor();
        // out_trade_no and time from the game are passed on into the order request.
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_60\",\"out_trade_no\":\"T-1\",\"time\":\"1700000000\"}}");
        assertTrue(top() instanceof LoadingDialog);
        assertTrue(logs("FirebaseAnalytics").contains("start_purchase Bundle[{product_id=gems_60}]"));
        assertEquals("{\"status\":207,\"msg\":\"取消支付\",\"type\":3,\"is_register\":0}", sent("取消支付"));
        assertFalse(top() instanceof LoadingDialog);
        // The order request carries the product's title, description and prices from the store
        // next to the game's own fields.
        awaitReceived("/pay/order {description=A pouch of 60 gems, out_trade_no=T-1, pay_type=1, price=$0.99, price_amount_micros=990000,"
                + " price_currency_code=USD, productId=gems_60, time=1700000000, title=60 Gems, zone=0}");
        // After the cancel, an order report with state=1 is expected. The failed check below
        // reports state=2 instead.
        awaitReceived(", state=1}");
        assertTrue(logs("FirebaseAnalytics").contains("purchase_canceled Bundle[{iap_product_price=$0.99, iap_product_title=60 Gems,"
                + " iap_product_id=gems_60, currency=USD, iap_product_description=A pouch of 60 gems}]"));
    }

    @Test
    public void paidPurchaseIsCheckedAndCountedButNotForASandbox() throws Exception {
        BillingClient.purchaseAnswer = BillingClient.BillingResponseCode.OK;
        loginAsVisitor();
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_330\"}}");
        // The result carries the checked order as data. price_amount_micros 4990000 in USD is the
        // count in the money point, and the app event shows it as 4990000 / 1,000,000 = 4.99.
        assertEquals("{\"status\":200,\"msg\":\"支付成功\",\"type\":3,\"is_register\":0,\"data\":{\"version\":0,\"is_force\":0,"
                + "\"sku_id\":\"gems_330\",\"price_amount_micros\":\"4990000\",\"price_currency_code\":\"USD\"}}", sent("支付成功"));
        awaitReceived("{behaviour=money, channel=201, count=4990000, openid=" + PreferenceUtil.getString(app, "account") + ", price_currency_code=USD}");
        assertTrue(logs("AppEvents").contains("purchase 4.99 USD Bundle[{product_id=gems_330}]"));

        // When stubs.sandbox names this device, the second login is a sandbox one, and its
        // purchase must leave the purchase event count at 1.
        System.setProperty("stubs.sandbox", "test-device");
        loginAsVisitor();
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_330\"}}");
        sent("支付成功");
        assertEquals(1, purchaseEvents());
    }

    @Test
    public void eachFailureAnswersItsOwnStatus() throws Exception {
        startMain();
        // No login yet: an unknown sku answers 205, so the sku is checked before the login. A
        // known sku then answers 203, and a failed Play connection answers 206.
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_999\"}}");
        assertEquals("{\"status\":205,\"msg\":\"未查询到该商品\",\"type\":3,\"is_register\":0}", sent("\"status\":205"));
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_60\"}}");
        assertEquals("{\"status\":203,\"msg\":\"请先登录\",\"type\":3,\"is_register\":0}", sent("\"status\":203"));
        BillingClient.connectAnswer = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        send("{\"type\":3,\"data\":{\"sku_id\":\"gems_60\"}}");
        assertEquals("{\"status\":206,\"msg\":\"Google Play 连接失败\",\"type\":3,\"is_register\":0}", sent("\"status\":206"));
        assertFalse(top() instanceof LoadingDialog);

        List<String> results = new ArrayList<>();
        // A second BridgeManager on the same activity, whose results land in the list instead of
        // going to the game.
        BridgeManager manager = new BridgeManager(main, "collegeTW");
        manager.setCallback(results::add);
        // A purchase for order GO-none is expected to fail its check, answer 204, and report the
        // order with state=2.
        manager.paySuccess(Collections.singletonList(new Purchase("{\"productId\":\"gems_60\",\"purchaseToken\":\"p-1\"}")), "GO-none");
        await(() -> results.toString().contains("\"status\":204"));
        awaitReceived("/pay/error {order_sn=GO-none, state=2}");
    }
}
