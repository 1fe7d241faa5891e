/*
 * Checks changePass against the ReplacementServer. It inserts alice with token T1 and puts T1 in
 * UserStore, so the screen's request acts for her. It then calls onclick_ok three times, once per
 * input case, until the store holds the new password and MainActivity is started.
 */
package com.manager.farmer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.manager.farmer.LaunchTest;

import app.util.UserStore;
import replacement.server.ReplacementServer;

/** Change the password: empty and unequal input refused; a good change goes back to MainActivity with login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassTest {

    @Test
    public void passwordChangesAtTheServerAndLeadsBackToLogIn() throws Exception {
        ReplacementServer server = ReplacementServer.ensureStarted();
        server.reset();
        final JSONObject user = server.store.insert("users", new JSONObject().put("Account", "alice").put("Pass", "Secret1").put("Token", "T1"));
        new UserStore(RuntimeEnvironment.getApplication()).setToken("T1");
        final changePass screen = Robolectric.buildActivity(changePass.class).setup().get();

        // Every field is still empty, so the input is refused before any request.
        screen.onclick_ok(null);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        screen.oldPassInput.setText("Secret1");
        screen.newPassInput.setText("Secret22");
        // The new password and its confirmation differ by one character, so they are refused on
        // the device.
        screen.confirmPassInput.setText("Secret23");
        screen.onclick_ok(null);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        screen.confirmPassInput.setText("Secret22");
        screen.onclick_ok(null);
        // user is the store's own row, so its Pass changing shows the server applied the change;
        // the wait also needs the screen to have finished.
        LaunchTest.waitUntil(() -> "Secret22".equals(user.optString("Pass")) && screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is started with the login extra set to true.
        assertEquals(true, next.getBooleanExtra("login", false));
    }
}
