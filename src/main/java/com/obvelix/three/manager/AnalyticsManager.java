/*
 * Sends game and payment events to both Facebook App Events and Firebase Analytics, usually one
 * event per backend with separately built parameter bundles. Construction logs an app-launch event
 * at once, and the bridge calls the other methods as it receives level, coin, purchase and
 * registration messages. Purchase revenue goes only to Facebook, and it is skipped for test
 * servers and sandbox accounts.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvelix.three.R;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.PreferenceUtil;

import java.math.BigDecimal;
import java.util.Currency;

public class AnalyticsManager {

    private FirebaseAnalytics analytics;
    private final AppEventsLogger logger;
    /**
     * Kept to read the base_url resource and the sandbox flag in purchase.
     */
    private Activity activity;

    public AnalyticsManager(Activity activity) {
        this.activity = activity;
        logger = AppEventsLogger.newLogger(activity);
        analytics = FirebaseAnalytics.getInstance(activity);
        // Runs during construction, so each new manager logs one app_launch event.
        appLaunch();
    }

    private void appLaunch() {
        Bundle param = new Bundle();
        // Brand and model are joined with no separator.
        param.putString("brand", Build.BRAND + Build.MODEL);
        analytics.logEvent("app_launch", param);
    }

    public void registrationComplete(String loginMethod) {
        Bundle param = new Bundle();
        param.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, loginMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, param);

        Bundle param1 = new Bundle();
        param1.putString("method", loginMethod);
        analytics.logEvent("sign_up", param1);
    }

    /**
     * Called by the bridge after server verification succeeds; returns without logging when the
     * configured base URL contains "test1" or when the sandbox flag saved at login is "1".
     */
    void purchase(NetResultBean.DataBean dataBean) {
        String baseUrl = activity.getString(R.string.base_url);
        if (baseUrl.contains("test1")) return;
        if ("1".equals(PreferenceUtil.getString(activity, Constant.SANDBOX)))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("product_id", dataBean.getSku_id());
        // The price arrives in micros as a string, so "4990000" becomes 4.99; a non-numeric string
        // throws NumberFormatException, and an unknown currency code makes Currency.getInstance
        // throw.
        BigDecimal value = BigDecimal.valueOf(Double.parseDouble(dataBean.getPrice_amount_micros()) / 1E6);
        logger.logPurchase(value, Currency.getInstance(dataBean.getPrice_currency_code()), bundle);
    }

    public void startPurchase(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        // The same bundle goes to both backends under different event names.
        logger.logEvent("Start Purchase", bundle);

        analytics.logEvent("start_purchase", bundle);
    }

    public void purchaseCanceled(SkuDetails skuDetails) {
        // With no product details, nothing is logged to either backend.
        if (skuDetails == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("iap_product_description", skuDetails.getDescription());
        bundle.putString("iap_product_title", skuDetails.getTitle());
        bundle.putString("iap_product_id", skuDetails.getSku());
        bundle.putString("iap_product_price", skuDetails.getPrice());
        bundle.putString("currency", skuDetails.getPriceCurrencyCode());

        logger.logEvent("Purchase Canceled", bundle);
        analytics.logEvent("purchase_canceled", bundle);
    }

    /**
     * level must hold a whole number because Long.parseLong reads it for the level and score
     * fields; otherwise NumberFormatException is thrown after the Facebook event but before any
     * Firebase event.
     */
    public void achievedLevel(String level) {
        Bundle param = new Bundle();
        param.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, param);

        Bundle param2 = new Bundle();
        param2.putString("character", level);
        param2.putLong("level", Long.parseLong(level));
        param2.putLong("score", Long.parseLong(level));
        param2.putString("through", "through_" + level);
        analytics.logEvent("post_score", param2);

        // Only levels 1, 10, 20 and 40 add a milestone event in each backend, reusing the bundles
        // above; any other level logs nothing more.
        switch (level) {
            case "1":
                logger.logEvent("Level_1", param);
                analytics.logEvent("level_1", param2);
                break;
            case "10":
                logger.logEvent("Level_10", param);
                analytics.logEvent("level_10", param2);
                break;
            case "20":
                logger.logEvent("Level_20", param);
                analytics.logEvent("level_20", param2);
                break;
            case "40":
                logger.logEvent("Level_40", param);
                analytics.logEvent("level_40", param2);
                break;
        }
    }


    /**
     * Follows the pattern of achievedLevel with grade milestones: level must parse as a long, and
     * only 1, 10, 20 and 40 add a milestone event.
     */
    public void levelUp(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        logger.logEvent("Level Up", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("character", level);
        bundle2.putLong("level", Long.parseLong(level));
        analytics.logEvent("level_up", bundle2);

        switch (level) {
            case "1":
                logger.logEvent("Grade_1", bundle);
                analytics.logEvent("grade_1", bundle2);
                break;
            case "10":
                logger.logEvent("Grade_10", bundle);
                analytics.logEvent("grade_10", bundle2);
                break;
            case "20":
                logger.logEvent("Grade_20", bundle);
                analytics.logEvent("grade_20", bundle2);
                break;
            case "40":
                logger.logEvent("Grade_40", bundle);
                analytics.logEvent("grade_40", bundle2);
                break;
        }
    }

    /**
     * value must parse as a double for the Firebase bundle; Facebook gets the raw strings, while
     * Firebase gets the diamond count with a text prefix.
     */
    public void spendCoin(String itemName, String value, String diamond) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        bundle.putString("value", value);
        bundle.putString("diamond", diamond);
        logger.logEvent("Spend", bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle2.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value));
        bundle2.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coin");
        bundle2.putString("diamond", "钻石：" + diamond);
        analytics.logEvent("spend_virtual_currency", bundle2);
    }

    /**
     * Mirrors spendCoin without an item name; value must parse as a double.
     */
    public void earnCoin(String value, String diamond) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putString("diamond", diamond);
        logger.logEvent("Earn", bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value));
        bundle2.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coin");
        bundle2.putString("diamond", "钻石：" + diamond);
        analytics.logEvent("earn_virtual_currency", bundle2);
    }
}
