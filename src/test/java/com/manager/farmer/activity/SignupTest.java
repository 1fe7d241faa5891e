/*
 * Checks signup's submitSignup against the ReplacementServer. Each call corrects one more field,
 * so the toast of each check shows in turn, and the last call waits for the new account row in the
 * store.
 */
package com.manager.farmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.manager.farmer.LaunchTest;

import replacement.server.ReplacementServer;

/** Sign up: the form's checks refuse bad input; a good form makes the account at the server. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void checksRefuseBadInputAndAGoodFormSignsUp() throws Exception {
        ReplacementServer server = ReplacementServer.ensureStarted();
        server.reset();
        // An existing account whose INVCode is the invite code typed into the form below.
        server.store.insert("users", new JSONObject().put("Account", "alice").put("Pass", "Secret1").put("INVCode", "123456"));
        final signup screen = Robolectric.buildActivity(signup.class).setup().get();

        // Nothing is filled in yet, so the input is refused as invalid.
        screen.submitSignup();
        assertEquals("你的输入不合法", ShadowToast.getTextOfLatestToast());

        screen.accountInput.setText("bobby");
        screen.emailInput.setText("bob@example.org");
        screen.passwordInput.setText("Secret12");
        screen.confirmPasswordInput.setText("Secret13");
        screen.inviteCodeInput.setText("123456");
        screen.submitSignup();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        screen.confirmPasswordInput.setText("Secret12");
        // Picks a captcha that differs from captchaCode whatever its value: yyyy if the code is
        // zzzz, otherwise zzzz.
        screen.captchaInput.setText("zzzz".equals(screen.captchaCode) ? "yyyy" : "zzzz");
        screen.submitSignup();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        screen.captchaInput.setText(screen.captchaCode);
        screen.submitSignup();
        // The account is created asynchronously, so the test polls the store; the email is then
        // found on the same data.
        LaunchTest.waitUntil(() -> server.store.findOne("users", "Account", "bobby") != null);
        assertNotNull(server.store.findOne("users", "Email", "bob@example.org"));
    }
}
