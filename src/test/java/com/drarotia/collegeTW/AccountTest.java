/*
 * Drives the account flows end to end. The game's messages go in through send, and the dialogs are
 * then tapped and typed into. The checks read the toasts, the JSON sent back to the game, the
 * stored preferences and the requests the servers received. Message type 1 opens the account
 * choice, 11 logs out locally and 12 switches account.
 */
package com.drarotia.collegeTW;

import com.obvelix.three.dialog.BanDialog;
import com.obvelix.three.dialog.IngDialog;
import com.obvelix.three.dialog.LoadingDialog;
import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.utils.PreferenceUtil;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends GameCase {

    /**
     * A new game whose account choice leads to the login dialog. Each form check gets a new game,
     * as the dialogs let one tap through every 3 seconds.
     */
    private void openLogin() throws InterruptedException {
        startMain();
        // Type 1 makes the bridge show SelectDialog, and ll_user then opens the login dialog on
        // top of it.
        send("{\"type\":1}");
        tap("ll_user");
    }

    private void register(String email, String password, String confirm) throws InterruptedException {
        openLogin();
        // ll_register moves from the login dialog to the register form, whose three fields are
        // filled next.
        tap("ll_register");
        type("et_register_account", email, "et_register_password", password, "et_register_confirm", confirm);
        tap("tv_register");
    }

    private void login(String email, String password) throws InterruptedException {
        openLogin();
        type("et_account", email, "et_password", password);
        tap("tv_login");
    }

    @Test
    public void selectSendsALogoutPointForAStoredToken() throws Exception {
        startMain();
        // The token and account are stored before the type 1 message, so the select step finds
        // them and reports a logout for that account.
        PreferenceUtil.putString(app, "token", "t-1");
        PreferenceUtil.putString(app, "account", "select-1");
        send("{\"type\":1}");
        assertTrue(top() instanceof SelectDialog);
        // The logout point names the stored account as its openid.
        awaitReceived("{behaviour=logout, channel=201, openid=select-1}");
    }

    @Test
    public void registerChecksTheFormThenLogsIn() throws Exception {
        // A fresh address on each run, so the first valid register can succeed and the second one
        // with the same address must be refused.
        String email = "reg" + System.nanoTime() + "@example.com";
        // Each row holds email, password, confirm and the toast expected for them: a malformed
        // address, an empty password, an empty confirm, then two passwords that differ.
        String[][] forms = {{"reg.example.com", "p", "p", "请输入正确的邮箱"}, {email, "", "p", "密码不能为空"},
                {email, "p", "", "确认密码不能为空"}, {email, "p", "q", "两次输入的密码不一致"}};
        for (String[] form : forms) {
            register(form[0], form[1], form[2]);
            // The toast is read at once, with no await, so each check must finish without a server
            // round trip.
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        register(email, "pw", "pw");
        assertTrue(sent("登录成功").contains("\"type\":7"));
        assertTrue(logs("AppEvents").contains("completed_registration Bundle[{registration_method=email}]"));
        // Exactly one register request is expected, since none of the four invalid forms above
        // sent one.
        assertEquals(1, received().stream().filter(r -> r.contains("/user/register")).count());

        // The refusal for a reused address comes from the server and arrives later, hence the
        // await instead of an immediate assert.
        register(email, "pw", "pw");
        await(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailLoginChecksTheFormAndTheServersAnswer() throws Exception {
        String email = "login" + System.nanoTime() + "@example.com";
        register(email, "pw", "pw");
        // Waits until the registration has logged in, so the account exists for the logins below.
        sent("登录成功");
        login("login.example.com", "pw");
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        login(email, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login(email, "wrong");
        await(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not leave the loading dialog on screen.
        assertFalse(top() instanceof LoadingDialog);

        login(email, "pw");
        // A well-formed login shows LoadingDialog at once, before the server answers.
        assertTrue(top() instanceof LoadingDialog);
        String result = sent("登录成功");
        String account = PreferenceUtil.getString(app, "account");
        // name echoes the email while account is the id stored in preferences. Null fields such as
        // token are left out, and is_register is 0.
        assertEquals("{\"status\":200,\"msg\":\"登录成功\",\"type\":7,\"account\":\"" + account + "\",\"name\":\"" + email + "\",\"is_register\":0}", result);
        assertFalse(PreferenceUtil.getString(app, "token").isEmpty());
        assertEquals("0", PreferenceUtil.getString(app, "sandbox"));
        awaitReceived("{behaviour=login, channel=201, openid=" + account + "}");
        // After login the app sends a login point and a heart point for the same account.
        awaitReceived("{behaviour=heart, channel=201, openid=" + account + "}");

        // With stubs.banned naming this email, the next login is expected to end in BanDialog, and
        // tv_sure there leads back to the account choice.
        System.setProperty("stubs.banned", email);
        login(email, "pw");
        await(() -> top() instanceof BanDialog);
        tap("tv_sure");
        assertTrue(top() instanceof SelectDialog);
    }

    @Test
    public void visitorLogsInWithTheDevice() throws Exception {
        startMain();
        send("{\"type\":1}");
        tap("ll_visitor");
        assertTrue(sent("登录成功").contains("\"type\":6,"));
        awaitReceived("/user/login {account_type=4} device=test-device");
    }

    @Test
    public void switchAccountLogsInSilentlyAfterTwoSecondsUnlessChanged() throws Exception {
        loginAsVisitor();
        // Counts the results so far: the first switch below adds one, and the cancelled switch
        // must add none even after its delay passes.
        int results = engine.sentToGame.size();
        // Type 12 shows IngDialog with the name from data. Left alone for two seconds, the app
        // logs in silently with the stored token and reports that the user did not change.
        send("{\"type\":12,\"data\":{\"name\":\"Ann\"}}");
        assertTrue(top() instanceof IngDialog);
        assertEquals("Ann，正在登录…", ((TextView) top().findViewById(R.id.tv_logging)).getText().toString());
        // Advances the main looper clock by exactly the two seconds the delay needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("{\"status\":200,\"msg\":\"用户未切换\",\"type\":12,\"is_register\":0}", sent("用户未切换"));
        assertFalse(top() instanceof IngDialog);
        awaitReceived("/user/silentlogin {token=" + PreferenceUtil.getString(app, "token") + "}");

        send("{\"type\":12,\"data\":{\"name\":\"Ann\"}}");
        // tv_change cancels the pending silent login and returns to SelectDialog. Idling three
        // seconds afterwards proves the delayed step no longer fires.
        tap("tv_change");
        assertTrue(top() instanceof SelectDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(results + 1, engine.sentToGame.size());
    }

    @Test
    public void localLogoutRemovesTheToken() throws Exception {
        startMain();
        PreferenceUtil.putString(app, "token", "t-2");
        // Type 11 clears the stored token and confirms with a toast.
        send("{\"type\":11}");
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtil.getString(app, "token"));
    }
}
