/*
 * Wraps the app's backend calls (register, login, token login, order creation and verification,
 * payment-error reports, update checks, error uploads and behaviour records) as RxJava chains.
 * Each chain builds a parameter map, runs the Retrofit request on the io scheduler and handles the
 * result on the main thread. Results go to the shared NetCallback: a body status of 200 means
 * success, and any other status or a thrown error means failure. Callback-driven calls also report
 * errors through onException with a numeric code. Only doLogin and heartPoint keep Disposable
 * handles, so they are the only ones cancelLogin and cancelHeart can stop. Behaviour records go
 * through PointClient, send no header and are skipped when no "account" preference is stored.
 */
package com.obvelix.three.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvelix.three.R;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.ApiService;
import com.obvelix.three.net.PointClient;
import com.obvelix.three.net.RetrofitClient;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.HttpUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check for ignored subscribe() results, since most chains here drop the
 * returned Disposable and cannot be cancelled.
 */
@SuppressLint("CheckResult")
class NetManager {

    private Activity activity;
    /**
     * May be null, and each callback use below is guarded, so requests still run without anyone
     * listening.
     */
    private NetCallback callback;
    private String productId;
    /**
     * loginDis holds only the latest doLogin subscription and heartDis only the latest heartbeat
     * request; each new call overwrites the previous handle.
     */
    private Disposable loginDis, heartDis;
    /**
     * Holds the repeating heartbeat timers. cancelHeart clears it, which disposes them but leaves
     * the container usable for a later heartPoint.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    NetManager(Activity activity, String productId, NetCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.productId = productId;
    }

    /**
     * Registers an email account. On status 200 the same email and password are handed back
     * through registerSuccess; otherwise the server's msg goes to registerFail.
     */
    void doRegister(String email, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .register(params, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginBean -> {
                    if (loginBean.getStatus() == 200) {
                        if (callback != null) {
                            callback.registerSuccess(email, password);
                        }
                    } else {
                        if (callback != null) {
                            callback.registerFail(loginBean.getMsg());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        // A thrown error is reported twice: first as raw throwable text with stage
                        // REGISTER and code 201, then as the localized register_error text plus
                        // HttpUtil's message.
                        callback.onException(throwable.toString(), ParamBean.REGISTER, 201);
                        callback.registerFail(activity.getString(R.string.register_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    /**
     * Works out a display name before sending the request. User logins show the account, Google
     * and Facebook logins show the email or name field from info (or a fixed word if the key is
     * missing), and visitors show a localized word. info must be non-null for the Google and
     * Facebook types, because getString is called on it directly.
     */
    void doLogin(int account_type, String account, String password, JSONObject info, boolean login_wait) {
        String show;
        switch (account_type) {
            case Constant.LOGIN_USER:
                show = account;
                break;
            case Constant.LOGIN_GOOGLE:
                try {
                    show = info.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                    show = "google";
                }
                break;
            case Constant.LOGIN_FACEBOOK:
                try {
                    show = info.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    show = "facebook";
                }
                break;
            case Constant.LOGIN_VISITOR:
                show = activity.getString(R.string.visitor);
                break;
            // An unknown account_type still sends the request, with the display name "user".
            default:
                show = "user";
        }

        // With login_wait the response is held back two seconds by delay(); otherwise delay(0)
        // adds no wait.
        int delay = 0;
        if (login_wait) {
            delay = 2;
        }

        // A null account, password or info is left out of the map rather than sent as null; info
        // travels as its JSON string.
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", account_type);
        if (account != null) {
            params.put("account", account);
        }

        if (password != null) {
            params.put("password", password);
        }

        if (info != null) {
            params.put("info", info.toString());
        }

        // effectively final copy for the callback below
        String shownName = show;
        // Keeping this Disposable lets cancelLogin drop a pending login, even during its delay,
        // before the result reaches the callback.
        loginDis = RetrofitClient.getInstance(activity).create(ApiService.class)
                .login(params, HttpUtil.getHeader(activity, productId))
                .delay(delay, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginBean -> {
                    if (loginBean.getStatus() == 200) {
                        if (callback != null) {
                            callback.onLoginSuccess(account_type, loginBean, shownName);
                        }
                    } else if (loginBean.getStatus() == 402) {
                        if (callback != null) {
                            callback.onBan();
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoginFail(account_type, loginBean.getMsg());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        // A thrown error reports onException with the account type as the stage
                        // and code 202, then onLoginFail with localized login_error text.
                        callback.onException(throwable.toString(), account_type, 202);
                        callback.onLoginFail(account_type, activity.getString(R.string.login_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }


    /**
     * Fire-and-forget. Both the result and any error are ignored, and an empty token sends
     * nothing.
     */
    void silentLogin(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .silentLogin(params, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginBean -> {

                }, throwable -> {

                });
    }


    /**
     * Reports a payment problem for an order with a state value; an empty order number sends
     * nothing. The response body is ignored, and only a thrown error is reported, as onException
     * with stage PAY_GOOGLE and code 203.
     */
    void payError(String order_sn, int state) {
        if (TextUtils.isEmpty(order_sn)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("state", state);

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .payError(params, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginBean -> {
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), ParamBean.PAY_GOOGLE, 203);
                    }
                });
    }


    /**
     * Creates a server order for a SKU. out_trade_no and time are sent only when non-empty, zone
     * comes from the stored "server" int, and the rest comes from the SkuDetails. On status 200
     * the server's order_sn is passed back with the same sku through onCreateSuccess.
     */
    void createOrder(SkuDetails sku, String out_trade_no, String time) {
        //创建订单
        Map<String, Object> paramList = new HashMap<>();

        if (!TextUtils.isEmpty(out_trade_no)) {
            paramList.put("out_trade_no", out_trade_no);
        }
        if (!TextUtils.isEmpty(time)) {
            paramList.put("time", time);
        }
        paramList.put("zone", PreferenceUtil.getInt(activity, "server"));

        paramList.put("productId", sku.getSku());
        paramList.put("price", sku.getPrice());
        paramList.put("pay_type", 1);
        // The billing library gives the price in micro-units: 990000 means 0.99 of
        // price_currency_code, while price is the formatted display string.
        paramList.put("price_amount_micros", sku.getPriceAmountMicros());
        paramList.put("price_currency_code", sku.getPriceCurrencyCode());
        paramList.put("title", sku.getTitle());
        paramList.put("description", sku.getDescription());

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .createOrder(paramList, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderBean -> {
                    if (orderBean.getStatus() == 200) {
                        if (callback != null) {
                            callback.onCreateSuccess(sku, orderBean.getOrder_sn());
                        }
                    } else {
                        if (callback != null) {
                            callback.onCreateFail(orderBean.getMsg());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        // Uses the same stage and code as payError's error path, followed by
                        // localized order_error text.
                        callback.onException(throwable.toString(), ParamBean.PAY_GOOGLE, 203);
                        callback.onCreateFail(activity.getString(R.string.order_error) + HttpUtil.getErrorMsg(throwable));
                    }

                });
    }

    /**
     * Sends the purchase's original JSON and signature with the order number. On status 200 the
     * response data goes to onCheckSuccess; both failure paths pass order_sn back with the
     * message.
     */
    void orderCheck(Purchase purchase, String order_sn) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .orderCheck(params, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkBean -> {
                    if (checkBean.getStatus() == 200) {
                        if (callback != null) {
                            callback.onCheckSuccess(checkBean.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onCheckFail(checkBean.getMsg(), order_sn);
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), ParamBean.PAY_GOOGLE, 204);
                        callback.onCheckFail(activity.getString(R.string.order_check_error) + HttpUtil.getErrorMsg(throwable), order_sn);
                    }
                });
    }

    /**
     * Calls needUpdate only when status is 200, a url is present and the server version is above
     * the installed version code. For example, server 12 against installed 11 triggers it, while
     * 11 against 11 does not. is_force 0 passes false as the second argument and any other value
     * passes true; nothing fires when no update is due.
     */
    void checkUpdate() {
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .upgrade(HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    NetResultBean.DataBean data = result.getData();
                    // A missing data object or callback ends the handler before the status is even
                    // checked.
                    if (data == null || callback == null) {
                        return;
                    }

                    if (result.getStatus() == 200 && data.getUrl() != null && data.getVersion() > SystemUtils.getVersionCode(activity)) {
                        if (data.getIs_force() == 0) {
                            callback.needUpdate(true, false, data.getUrl());
                        } else {
                            callback.needUpdate(true, true, data.getUrl());
                        }
                    }
                }, throwable -> {
                    // Note that code 204 here is the same code orderCheck uses, but with stage
                    // UPGRADE.
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), ParamBean.UPGRADE, 204);
                    }
                });
    }

    /**
     * Sends stage and status as strings with no header. Both result and error are ignored, so a
     * failed upload leaves no trace.
     */
    void uploadError(String msg, int stage, int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", msg);
        params.put("type", stage + "");
        params.put("code", status + "");

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .uploadError(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bodyResponse -> {
                }, throwable -> {
                });
    }


    /**
     * Records a behaviour under the stored account, sent as openid with channel 201. Without a
     * stored account nothing is sent, and errors are only logged.
     */
    void loginPoint(String data) {
        String account = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(account)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("openid", account);
        params.put("channel", 201);
        params.put("behaviour", data);

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {

                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }


    /**
     * Same request as loginPoint with behaviour "zone" plus the zone number; the try/catch also
     * catches exceptions thrown while reading preferences or building the call.
     */
    void zonePoint(int zone) {
        try {
            String account = PreferenceUtil.getString(activity, "account");
            if (TextUtils.isEmpty(account)) {
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("openid", account);
            params.put("channel", 201);
            params.put("behaviour", "zone");
            params.put("zone", zone);

            PointClient.getInstance(activity).create(ApiService.class)
                    .recordPoint(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> {

                    }, throwable -> {
                        Log.e("throwable", throwable.toString());
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * price goes in "count".
     */
    void payPoint(long price, String currencyCode) {
        String account = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(account)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("openid", account);
        params.put("channel", 201);
        params.put("behaviour", "money");
        params.put("count", price);
        params.put("price_currency_code", currencyCode);

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {

                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    /**
     * Sends a "heart" record at once and again every 10 seconds until cancelHeart. The same
     * Observable is subscribed afresh on each tick, and with Retrofit's RxJava adapter each
     * subscription issues a new HTTP call. Calling heartPoint twice starts two timers, and
     * cancelHeart clears both.
     */
    void heartPoint() {
        String account = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(account)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("openid", account);
        params.put("channel", 201);
        params.put("behaviour", "heart");

        Observable<ResponseBody> observable
                = PointClient.getInstance(activity).create(ApiService.class).recordPoint(params);

        request(observable);

        // interval ticks on RxJava's computation scheduler; request() moves each call to io.
        // Network errors are handled inside request, so they never reach this timer.
        mCompositeDisposable.add(Observable.interval(10L, TimeUnit.SECONDS)
                .doOnNext(aLong -> request(observable))
                .subscribe());
    }

    /**
     * Subscribes one heartbeat call and stores its handle in heartDis, replacing the previous one;
     * only the most recent call can be disposed through it.
     */
    private void request(Observable<ResponseBody> observable) {
        heartDis = observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }


    /**
     * Does nothing if doLogin was never called; calling it after the login finished has no effect.
     */
    void cancelLogin() {
        if (loginDis != null) {
            loginDis.dispose();
        }
    }

    /**
     * Disposes the latest heartbeat call and every interval timer. heartPoint can start a fresh
     * cycle afterwards, because clear() does not shut the container.
     */
    void cancelHeart() {
        if (heartDis != null) {
            heartDis.dispose();
        }

        mCompositeDisposable.clear();
    }
}
