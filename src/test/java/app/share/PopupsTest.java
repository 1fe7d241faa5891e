package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.ConfigStore;
import app.dialogs.LicenseAgreementView;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private ReplacementServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.ensureStarted();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as the UI thread would. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /** The reports at the server as "Type/AddType", in arrival order of each kind. */
    private List<String> reports() {
        List<String> seen = new ArrayList<>();
        for (JSONObject row : server.store.table("reports")) {
            seen.add(row.optInt("Type") + "/" + row.optInt("AddType"));
        }
        return seen;
    }

    private String nextIntent() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contactDialogShowsAfterAFailedLogoAndReportsEachButton() throws Exception {
        JSONObject json = new JSONObject().put("title", "联系我们").put("content", "欢迎").put("logoUrl", "http://icons.example/none.png")
                .put("joinGroupBtnName", "加群").put("QQgroupKey", "abc").put("joinQQBtnName", "加QQ").put("QQ", "10001")
                .put("openUrlBtnName", "官网").put("url", "http://site.test/").put("showQQGroup", true).put("showQQ", true)
                .put("showUrl", true).put("canCancle", false);
        ContactDialog popup = new ContactDialog(activity, json.toString());
        waitUntil("dialog", () -> popup.dialog != null && popup.dialog.isShowing());

        popup.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(nextIntent().endsWith("k%3Dabc"));
        popup.dialog.show();
        popup.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", nextIntent());
        popup.dialog.show();
        popup.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("http://site.test/", nextIntent());

        waitUntil("six reports", () -> reports().size() == 6);
        List<String> seen = reports();
        for (String r : new String[]{"8888/0", "6666666/2", "7777/0", "6666666/1", "6666/0", "6666666/3"}) {
            assertTrue(r + " in " + seen, seen.contains(r));
        }
        assertEquals(activity.getPackageName(), server.store.table("reports").get(0).getString("PakName"));
    }

    @Test
    public void missingKeyShowsTheMessageDialogInsteadOfCrashing() throws Exception {
        new ContactDialog(activity, new JSONObject().put("title", "t").toString());
        waitUntil("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("No value for content"));
    }

    @Test
    public void licenceRowSavesItsTickAndShowsTheServersText() throws Exception {
        server.store.set("PopupLicense", "使用条款");
        LinearLayout row = (LinearLayout) new LicenseAgreementView(activity).createAgreementRow();
        ((CheckBox) row.getChildAt(0)).performClick();
        assertTrue(ConfigStore.getBoolean(activity, "conf", "licensed"));
        row.getChildAt(1).performClick();
        waitUntil("licence dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("使用条款", messageOf(ShadowDialog.getLatestDialog()));
    }
}
