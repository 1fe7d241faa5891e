/*
 * Runs the app from its manifest launcher through login to the main screen against the replacement
 * server. It also provides helpers that the other screen tests reuse: waitUntil polls a condition
 * while draining the main looper, and follow builds the activity another one just started. Empty
 * fields and a wrong password are refused with toasts before the right password finishes the login
 * screen.
 */
package com.manager.farmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.manager.farmer.activity.MainActivity;
import com.pxyjioq.iiu.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/**
 * The start: the replacement server runs, the manifest's launcher opens, logs in as the member
 * that the server holds, and the main screen shows Mine's header. It prints where it landed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Runs the main looper until the condition holds, as the UI thread would (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is wall-clock time; each pass runs the posted main-thread callbacks,
        // then sleeps 10 ms so background threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so it still passes if it became true
        // at the deadline, and otherwise fails with timed out.
        assertTrue("timed out", condition.call());
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the recorded intent, so a later call sees the next start.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails when the started activity is not the expected class.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void launcherLogsInAndLandsOnTheMainScreen() throws Exception {
        ReplacementServer server = ReplacementServer.ensureStarted();
        server.reset();
        server.store.insert("users", new JSONObject().put("Account", "alice").put("Pass", "secret1")
                .put("Email", "").put("Money", "8.00").put("VIP", "").put("Point", 30).put("INVCode", "ALICE1"));

        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest, so the test follows whichever activity is
        // marked for launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launcher: " + start.getClass().getName());

        EditText account = start.findViewById(R.id.activity_login_EditText_account);
        EditText pass = start.findViewById(R.id.activity_login_EditText_pass);
        start.findViewById(R.id.activity_login_Button_login).performClick();
        // The empty-field toast is checked with no wait, so it is shown synchronously.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        account.setText("alice");
        pass.setText("wrong");
        start.findViewById(R.id.activity_login_Button_login).performClick();
        // The wrong-password refusal arrives asynchronously, hence the wait.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        pass.setText("secret1");
        start.findViewById(R.id.activity_login_Button_login).performClick();
        // On success the login screen finishes after starting MainActivity.
        waitUntil(start::isFinishing);

        MainActivity main = follow(start, MainActivity.class);
        TextView header = main.findViewById(R.id.fragment_mine_account);
        waitUntil(() -> "用户名：alice".equals(header.getText().toString()));
        TextView vip = main.findViewById(R.id.fragment_mine_vip);
        TextView code = main.findViewById(R.id.fragment_mine_code);
        System.out.println("landed: " + main.getClass().getName() + " | " + header.getText() + " | "
                + ((TextView) main.findViewById(R.id.fragment_mine_money)).getText() + " | " + vip.getText()
                + " | 邀请码 " + code.getText());
        // An empty VIP date shows as the not-VIP text.
        assertEquals("非VIP", vip.getText().toString());
        assertEquals("ALICE1", code.getText().toString());
        assertTrue(new app.util.UserStore(main).isViDownloadSum());
    }
}
