/*
 * Checks helper rules of the shared library under Robolectric, with no servers or game screens.
 * The rules are the message chosen for each kind of request failure, and the request header built
 * from stored preferences. They also cover JSON indentation by brackets and the dialog size for
 * each screen orientation. Each test calls its helper directly and compares exact values.
 */
package com.obvelix.three;

import android.app.Application;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.obvelix.three.utils.DialogSize;
import com.obvelix.three.utils.HttpUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.StringUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void errorMessagesFollowTheKindOfFailure() {
        // An HTTP 500, a Gson or org.json parse error, and a timeout or unknown host each map to a
        // fixed message. null gives the unknown-error message, and any other exception gives its
        // own message.
        assertEquals("服务端错误", HttpUtil.getErrorMsg(new HttpException(Response.error(500, ResponseBody.create(null, "")))));
        assertEquals("解析错误", HttpUtil.getErrorMsg(new JsonParseException("x")));
        assertEquals("解析错误", HttpUtil.getErrorMsg(new JSONException("x")));
        assertEquals("网络错误", HttpUtil.getErrorMsg(new SocketTimeoutException()));
        assertEquals("网络错误", HttpUtil.getErrorMsg(new UnknownHostException()));
        assertEquals("未知错误", HttpUtil.getErrorMsg(null));
        assertEquals("other", HttpUtil.getErrorMsg(new IllegalStateException("other")));
    }

    @Test
    public void headerCarriesTheTokenOnlyWhenStored() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> header = new HashMap<>();
        header.put("productcode", "collegeTW");
        header.put("device", "");
        // Without a stored token the header holds only productcode and device. The token key
        // appears only once a token is stored.
        assertEquals(header, HttpUtil.getHeader(app, "collegeTW"));
        PreferenceUtil.putString(app, "token", "t-9");
        header.put("token", "t-9");
        assertEquals(header, HttpUtil.getHeader(app, "collegeTW"));
    }

    @Test
    public void formatJsonIndentsByBrackets() {
        // Each bracket opens one tab level, and each element goes on its own line, so in
        // {"a":[1,2]} the numbers sit two tabs deep.
        assertEquals("{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t]\n}", StringUtils.formatJson("{\"a\":[1,2]}"));
    }

    @Test
    public void dialogSizeFollowsTheOrientation() {
        Application app = RuntimeEnvironment.getApplication();
        // At mdpi one dp is one pixel. A 400 by 800 dp portrait screen gives a 360 by 320 dialog,
        // and an 800 by 400 dp landscape screen gives 400 by 240.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
        DialogSize portrait = new DialogSize(app).invoke();
        assertEquals(360, portrait.getWidth());
        assertEquals(320, portrait.getHeight());
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land-mdpi");
        DialogSize landscape = new DialogSize(app).invoke();
        assertEquals(400, landscape.getWidth());
        assertEquals(240, landscape.getHeight());
    }
}
