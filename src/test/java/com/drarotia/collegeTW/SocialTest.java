/*
 * Checks the Google and Facebook sign-in and sign-out flows and sharing, all driven by JSON
 * messages from the game page. Each test starts the main screen and sends a message with a numeric
 * type. Where the app opens a screen for a result, the test taps an entry or answers that screen.
 * It then checks the JSON reply, the toast, the stored preferences, the logged analytics and the
 * recorded requests. The login tests share choose and cancelThenFail, so changing the type 1
 * message or the entry ids affects all of them. Replies are compared as whole strings, so key
 * order and the is_register field matter.
 */
package com.drarotia.collegeTW;

import android.app.Activity;

import com.obvelix.three.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SocialTest extends GameCase {

    /**
     * Starts from a fresh main screen and sends the type 1 message before the tap, so the entry is
     * looked up only after the app has reacted to that message.
     */
    private void choose(String entry) throws InterruptedException {
        startMain();
        send("{\"type\":1}");
        tap(entry);
    }

    @Test
    public void googleLoginSendsTheAccountAndSignOutEndsIt() throws Exception {
        choose("rl_gg_login");
        // The account id, email and serverAuthCode go in as result extras. The number answer
        // returns must be 18 here.
        assertEquals(18, answer(Activity.RESULT_OK, "id", "g-1", "email", "gina@example.com", "serverAuthCode", "code-1"));
        String result = sent("登录成功");
        // The account is read back from the preferences rather than written into the test, because
        // the login supplies it.
        String account = PreferenceUtil.getString(app, "account");
        assertEquals("{\"status\":200,\"msg\":\"登录成功\",\"type\":8,\"account\":\"" + account + "\",\"name\":\"gina@example.com\",\"is_register\":0}", result);
        assertTrue(logs("FirebaseAnalytics").contains("sign_up Bundle[{method=google}]"));
        // The recorded upload carries account_type 2, and the extras nested as a JSON info string.
        awaitReceived("{account=g-1, account_type=2, info={\"id\":\"g-1\",\"email\":\"gina@example.com\",\"serverAuthCode\":\"code-1\"}}");

        // Type 4 signs out: the reply keeps type 4, and the stored token must then read back
        // empty.
        send("{\"type\":4}");
        assertEquals("{\"status\":200,\"msg\":\"退出成功\",\"type\":4,\"is_register\":0}", sent("退出成功"));
        assertEquals("", PreferenceUtil.getString(app, "token"));
        // Logout is recorded with channel 201, and the account read after login as openid.
        awaitReceived("{behaviour=logout, channel=201, openid=" + account + "}");
    }

    /**
     * The sign-in screen of the entry is cancelled, then fails with the extras: each told to the
     * user, the failure also uploaded.
     */
    private void cancelThenFail(String entry, String[] failure, String message, String upload) throws Exception {
        choose(entry);
        answer(Activity.RESULT_CANCELED);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        choose(entry);
        // failure holds the extras as key, value pairs, as the other answer calls pass them.
        answer(Activity.RESULT_OK, failure);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // upload is matched as recorded text, including the exception class and the code and type
        // of that login.
        awaitReceived(upload);
    }

    @Test
    public void cancelledOrFailedGoogleSignInIsToldToTheUser() throws Exception {
        // A Google failure carries a status extra. Status 7 becomes the toast "7: sign-in failed"
        // and an upload with code 212 and type 8.
        cancelThenFail("rl_gg_login", new String[]{"status", "7"}, "7: sign-in failed",
                "/UploadError {code=212, content=com.google.android.gms.common.api.ApiException: 7: sign-in failed, type=8}");
    }

    @Test
    public void facebookLoginSendsTheGraphUserAndLogoutEndsIt() throws Exception {
        choose("rl_fb_login");
        answer(Activity.RESULT_OK, "id", "f-1", "name", "Fay", "email", "fay@example.com", "picture", "https://pic.example/fay");
        // The reply is picked by its type 9, not by the message text.
        String result = sent("\"type\":9");
        String account = PreferenceUtil.getString(app, "account");
        assertEquals("{\"status\":200,\"msg\":\"登录成功\",\"type\":9,\"account\":\"" + account + "\",\"name\":\"Fay\",\"is_register\":0}", result);
        // The picture extra shows up nested as picture.data.url, with its slashes escaped.
        awaitReceived("{account=f-1, account_type=3, info={\"id\":\"f-1\",\"name\":\"Fay\",\"email\":\"fay@example.com\",\"picture\":{\"data\":{\"url\":\"https:\\/\\/pic.example\\/fay\"}}}}");

        send("{\"type\":5}");
        assertEquals("{\"status\":200,\"msg\":\"退出成功\",\"type\":5,\"is_register\":0}", sent("退出成功"));
        // A second type 5 after sign-out gives status 213 and a toast, so a repeated logout is
        // reported as an error.
        send("{\"type\":5}");
        assertEquals("{\"status\":213,\"msg\":\"未登录\",\"type\":5,\"is_register\":0}", sent("未登录"));
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrFailedFacebookLoginIsToldToTheUser() throws Exception {
        // A Facebook failure carries an error extra. It becomes the toast text and is uploaded
        // with code 211 and type 9.
        cancelThenFail("rl_fb_login", new String[]{"error", "no network"}, "no network",
                "/UploadError {code=211, content=com.facebook.FacebookException: no network, type=9}");
    }

    @Test
    public void shareAnswersSharedCancelledOrFailed() throws Exception {
        startMain();
        // share_type 0 with a link succeeds when its screen answers RESULT_OK.
        send("{\"type\":2,\"data\":{\"share_type\":0,\"share_content\":\"https://game.example/invite\"}}");
        answer(Activity.RESULT_OK);
        assertEquals("{\"status\":200,\"msg\":\"分享成功\",\"type\":2,\"is_register\":0}", sent("分享成功"));
        send("{\"type\":2,\"data\":{\"share_type\":1,\"share_content\":\"https://cdn.studio.example/collegeTW/game/share.png\"}}");
        answer(Activity.RESULT_CANCELED);
        // The image address of share_type 1 must appear among the recorded requests before the
        // cancel reply, status 208, is checked.
        awaitReceived("cdn.studio.example/collegeTW/game/share.png");
        assertEquals("{\"status\":208,\"msg\":\"取消分享\",\"type\":2,\"is_register\":0}", sent("取消分享"));
        // share_type 7 has no content. An error extra turns even RESULT_OK into status 209, with
        // the error text as msg.
        send("{\"type\":2,\"data\":{\"share_type\":7}}");
        answer(Activity.RESULT_OK, "error", "quota");
        assertEquals("{\"status\":209,\"msg\":\"quota\",\"type\":2,\"is_register\":0}", sent("quota"));
    }
}
