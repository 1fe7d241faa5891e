/*
 * Exercises the share and contact popups, the licence row, the dialog layouts and the wave widget
 * under Robolectric. A local ReplacementServer collects the reports the popups send. Each test
 * builds a popup from a settings string or from JSON, clicks its views, and then reads back three
 * things: the started intents, the server's "reports" table and the values kept in ConfigStore.
 * Work that finishes on other threads is awaited by pumping the main looper in real time.
 * clickAndSpin instead moves the looper's own clock forward.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.ConfigStore;
import app.dialogs.DialogLayoutMode1;
import app.dialogs.LicenseAgreementView;
import app.dialogs.ShareDialogBuilder;
import cn.valretra.androidcore.widget.DynamicWave;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private ReplacementServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // ensureStarted is called by every test, so they share one running server. reset() runs
        // before the activity exists, so no popup can report into the store ahead of the reset.
        server = ReplacementServer.ensureStarted();
        server.reset();
        // setup() drives the activity to the resumed state, so popups built on it can show their
        // windows at once.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as the UI thread would. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, because server replies arrive on real
        // threads. Sleeping 10 ms between passes gives them time to progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails with "no " plus
        // the description.
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for a while of real time. */
    static void idleFor(long millis) throws InterruptedException {
        // Unlike clickAndSpin, this waits real time rather than moving the looper clock. It runs
        // whatever the main looper has ready on each 10 ms pass.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Once the popup is gone, nothing rewrites its share counter any more. */
    private static void assertCounterLeftAlone(TextView counter) throws InterruptedException {
        // Each wait is longer than a second. A once-a-second counter refresh that was still
        // scheduled would therefore run during the second wait and overwrite the "x".
        idleFor(1100);
        counter.setText("x");
        idleFor(1100);
        assertEquals("x", counter.getText().toString());
    }

    /** The popup's window is as wide as the screen. */
    private void assertScreenWide(Dialog dialog) {
        // Compares the window's layout width with the display's width in pixels. A window left at
        // MATCH_PARENT (-1) would fail, because the check wants the exact pixel count.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), dialog.getWindow().getAttributes().width);
    }

    /** The reports at the server as "Type/AddType". */
    private List<String> reports() {
        List<String> seen = new ArrayList<>();
        // Locks the store because server threads add rows while the tests poll. optInt gives 0 for
        // an absent field, so a row with no AddType reads as, for example, "8888/0".
        synchronized (server.store) {
            for (JSONObject row : server.store.table("reports")) {
                seen.add(row.optInt("Type") + "/" + row.optInt("AddType"));
            }
        }
        return seen;
    }

    private String nextIntent() {
        // Idles first so that a startActivity posted to the main thread has run. The result is
        // null when nothing was started, which makes the callers' string checks fail rather than
        // pass.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** Puts a Tencent activity in front, as after a share to QQ. */
    private void qqInFront() {
        // A single task whose top activity is in the package the popups look for after a share.
        // setTasks replaces any task list set earlier.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private int shareSum() {
        // Reads "share_sum" from the "conf" store, the counter the share tests expect to rise once
        // per counted share.
        return ConfigStore.getInt(activity, "conf", "share_sum");
    }

    /** Clicks a view and lets its one-second spin finish. */
    private String clickAndSpin(View view) {
        view.performClick();
        // Moves the main looper's clock 1.1 s ahead, past the one-second spin, so the delayed
        // launch runs without real waiting. nextIntent then returns its link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return nextIntent();
    }

    /**
     * The settings are "key=value" lines. "nnn" in 广告语 must come out as a line break, per the
     * content check. ad2 and adUrl2 are empty, so the second ad hides. 分享次数=1 asks for one share.
     * isCustomTime=false shows the popup at once, and 是否一天显示一次=true allows one showing per day.
     */
    private static final String SETTINGS = "开关=开\n标题=欢迎\n图标地址=\n广告语=第一行nnn第二行\n加入QQ群按钮名称=加群\n"
            + "QQ群Key或者加群链接=abc\n加QQ按钮名称=加QQ\nQQ=10001\n打开网址按钮名称=官网\n网址=http://site.test/\n"
            + "是否显示加QQ群按钮=true\n是否显示加QQ按钮=true\n是否显示打开网址按钮=true\n是否可按返回键取消=false\n"
            + "是否一天显示一次=true\n隐藏进入软件按钮=false\n显示广告语边框=true\n是否关闭动画效果=false\n是否使用分享功能=true\n"
            + "弹窗背景颜色=#FFFFFF\n标题背景颜色=#3F51B5\n标题字体颜色=#FFFFFF\n广告语字体颜色=#000000\n按钮颜色=#FF4081\n"
            + "分享次数=1\n分享内容=快来看看\nisCustomTime=false\ncustomTime=0\nad1=http://cdn.example/ad1.png\n"
            + "adUrl1=http://ad.test/1\nad2=\nadUrl2=\n";

    @Test
    public void shareDialog2ReportsEachButtonAndClosesOnceTheShareGoalIsReached() throws Exception {
        ShareDialog2 popup = new ShareDialog2(activity, SETTINGS);
        // The dialog is already showing right after construction on the test thread.
        assertTrue(popup.dialog.isShowing());
        assertScreenWide(popup.dialog);
        assertEquals("第一行\n第二行", popup.contentView.getText().toString());
        assertEquals(View.GONE, popup.ad2View.getVisibility());

        // The group key "abc" travels URL-encoded, so the link ends in "k%3Dabc", the encoded form
        // of "k=abc".
        assertTrue(clickAndSpin(popup.btn1).endsWith("k%3Dabc"));
        // The chat link is built from QQ=10001.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", clickAndSpin(popup.btn2));
        assertEquals("http://site.test/", clickAndSpin(popup.btn3));
        // An ad click opens its link without a spin, so nextIntent is read straight after the
        // click.
        popup.ad1View.performClick();
        assertEquals("http://ad.test/1", nextIntent());
        // Four clicks were made, and the expected list holds four 6666666 reports (AddType 1 to 4)
        // and three with AddType 0. sorted() removes any dependence on the order in which server
        // threads stored them.
        waitUntil("seven reports", () -> reports().size() == 7);
        assertEquals(Arrays.asList("6666/0", "6666666/1", "6666666/2", "6666666/3", "6666666/4", "7777/0", "8888/0"), sorted(reports()));

        // no running task at all counts as no share
        popup.enterButton.performClick();
        // The share goes out as an ACTION_SEND intent. No task list has been set yet.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        // Sleeps in real time past the share check's wait. With no task in front, isSharing must
        // be false again and share_sum still 0.
        Thread.sleep(3500);
        assertFalse(popup.isSharing);
        assertEquals(0, shareSum());

        // With the task in front, this share is counted and meets the goal of one.
        qqInFront();
        popup.enterButton.performClick();
        waitUntil("a counted share", () -> shareSum() == 1);
        // A click after the goal is met closes the popup instead of sharing again.
        popup.enterButton.performClick();
        assertFalse(popup.dialog.isShowing());
        // On close, today's date is stored under "time" in the yyyy年MM月dd日 pattern.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertEquals(today, ConfigStore.getString(activity, "conf", "time"));
        // A second popup with the same settings on the same day leaves its dialog null, because
        // once-per-day is on and "time" holds today.
        assertEquals(null, new ShareDialog2(activity, SETTINGS).dialog);
        assertCounterLeftAlone(popup.shareCountView);
    }

    @Test
    public void shareDialog2KeepsItsOncePerDayAfterTheShareCheckReachesTheGoal() throws Exception {
        ShareDialog2 popup = new ShareDialog2(activity, SETTINGS);
        // share_sum already equals the goal of one, so the check closes the popup when it runs.
        // That close must record the day just as the button path does.
        ConfigStore.putInt(activity, "conf", "share_sum", 1);
        popup.startShareCheck("快来看看", "1", popup.shareCountView);
        waitUntil("the popup closed", () -> !popup.dialog.isShowing());
        assertEquals(null, new ShareDialog2(activity, SETTINGS).dialog);
    }

    @Test
    public void timedPopupsStayHiddenOnceTheirActivityIsGone() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity gone = controller.get();
        // isCustomTime=true with customTime=1 delays each popup's show. The activity is finished
        // and destroyed before that delay ends, so none of the popups may appear.
        ShareDialog2 popup2 = new ShareDialog2(gone, SETTINGS.replace("isCustomTime=false", "isCustomTime=true").replace("customTime=0", "customTime=1"));
        ShareDialog popup = new ShareDialog(gone, new JSONObject().put("isCustomTime", true).put("customTime", "1").toString());
        JSONObject json = new JSONObject().put("title", "t").put("content", "c").put("joinGroupBtnName", "g").put("QQgroupKey", "k")
                .put("joinQQBtnName", "q").put("QQ", "1").put("openUrlBtnName", "u").put("url", "http://site.test/")
                .put("showQQGroup", true).put("showQQ", true).put("showUrl", true).put("canCancle", true);
        ContactDialog direct = new ContactDialog(gone, json.toString());
        ContactDialog timed = new ContactDialog(gone, json.put("isCustomTime", true).put("customTime", "1").toString());
        gone.finish();
        controller.pause().stop().destroy();
        // ContactDialog builds its dialog asynchronously, so this waits until both exist. It then
        // idles 1.5 s so any delayed show has had time to run.
        waitUntil("contact dialogs", () -> direct.dialog != null && timed.dialog != null);
        idleFor(1500);
        assertFalse(popup2.dialog.isShowing());
        assertFalse(popup.dialog.isShowing());
        assertFalse(direct.dialog.isShowing());
        assertFalse(timed.dialog.isShowing());
    }

    @Test
    public void badColourShowsTheMessageDialogInsteadOfCrashing() throws Exception {
        // "粉红" is not a colour string, so parsing it throws. The popup must catch that and show a
        // message dialog carrying the "Unknown color" text.
        new ShareDialog2(activity, SETTINGS.replace("按钮颜色=#FF4081", "按钮颜色=粉红"));
        waitUntil("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("Unknown color"));
    }

    @Test
    public void emptyDelayShowsTheMessageDialogInsteadOfCrashing() throws Exception {
        // An empty customTime fails integer parsing, and the popup reports the
        // NumberFormatException in a message dialog.
        new ShareDialog2(activity, SETTINGS.replace("isCustomTime=false", "isCustomTime=true").replace("customTime=0", "customTime="));
        waitUntil("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("NumberFormatException"));
        new ShareDialog(activity, new JSONObject().put("isCustomTime", true).put("customTime", "").toString());
        // Waiting for two shown dialogs makes sure the latest dialog is ShareDialog's own, not
        // ShareDialog2's again.
        waitUntil("second message dialog", () -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("NumberFormatException"));
    }

    @Test
    public void shareDialogReportsItsButtonsAndClosesOnceTheShareGoalIsReached() throws Exception {
        // Holds only the keys this test needs, plus ad2 and adUrl2 to exercise the second ad
        // image.
        ShareDialog popup = new ShareDialog(activity, new JSONObject().put("shareSum", "1").put("shareContent", "快来看看")
                .put("joinGroupBtnName", "加群").put("QQgroupKey", "http://group.test/").put("url", "http://site.test/")
                .put("isShowQQGroup", true).put("isShowUrl", true).put("ad2", "http://cdn.example/ad2.png")
                .put("adUrl2", "http://ad.test/2").toString());
        assertTrue(popup.dialog.isShowing());
        assertScreenWide(popup.dialog);
        // The group button shows the configured joinGroupBtnName as its label.
        assertEquals("加群", popup.qqGroupButton.label.getText().toString());
        popup.qqGroupButton.performClick();
        assertEquals("http://group.test/", nextIntent());
        popup.urlButton.performClick();
        assertEquals("http://site.test/", nextIntent());
        popup.adImage2.performClick();
        assertEquals("http://ad.test/2", nextIntent());
        waitUntil("five reports", () -> reports().size() == 5);
        // Three clicks give AddType 2, 3 and 5. The two AddType 0 reports come with no 7777
        // report, unlike ShareDialog2.
        assertEquals(Arrays.asList("6666/0", "6666666/2", "6666666/3", "6666666/5", "8888/0"), sorted(reports()));

        qqInFront();
        popup.shareButton.performClick();
        idleFor(300);
        // A second tap 300 ms into the first share check must not start another count.
        popup.shareButton.performClick();
        waitUntil("a counted share", () -> shareSum() >= 1);
        // Sleeping 800 ms after the first count gives any second count time to land before
        // share_sum is checked.
        Thread.sleep(800);
        assertEquals("a quick second tap counts no second share", 1, shareSum());
        // The goal is met, so this click closes the popup.
        popup.shareButton.performClick();
        assertFalse(popup.dialog.isShowing());
        assertCounterLeftAlone(popup.shareSumText);
    }

    @Test
    public void shareDialog3OpensItsLinksAndClosesOnceTheShareGoalIsReached() throws Exception {
        // Title, goal, group key and two links, with no ad keys.
        ShareDialog3 popup = new ShareDialog3(activity, new JSONObject().put("title", "声明").put("shareSum", "1")
                .put("QQgroupKey", "abc").put("url", "http://more.test/").put("logoJumpUrl", "http://logo.test/").toString());
        assertTrue(popup.dialog.isShowing());
        assertScreenWide(popup.dialog);
        assertEquals("声明", popup.titleView.getText().toString());
        popup.openUrlButton.performClick();
        assertEquals("http://more.test/", nextIntent());
        popup.joinGroupButton.performClick();
        // The group key is URL-encoded into the link, ending in "k%3Dabc".
        assertTrue(nextIntent().endsWith("k%3Dabc"));
        popup.logoImage.performClick();
        assertEquals("http://logo.test/", nextIntent());

        qqInFront();
        popup.shareButton.performClick();
        idleFor(300);
        popup.shareButton.performClick();
        waitUntil("a counted share", () -> shareSum() >= 1);
        Thread.sleep(800);
        assertEquals("a quick second tap counts no second share", 1, shareSum());
        popup.shareButton.performClick();
        assertFalse(popup.dialog.isShowing());
        // ShareDialog3 leaves the server's reports table empty, even after its clicks and the
        // share.
        assertTrue(reports().isEmpty());
        assertCounterLeftAlone(popup.shareSumView);
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list.
        Collections.sort(list);
        return list;
    }

    private static String messageOf(Dialog dialog) {
        // android.R.id.message is the text view an AlertDialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contactDialogShowsAfterAFailedLogoAndReportsEachButton() throws Exception {
        // The logo address serves no image, so the dialog must still show once loading it fails.
        // canCancle=false is passed as is.
        JSONObject json = new JSONObject().put("title", "联系我们").put("content", "欢迎").put("logoUrl", "http://icons.example/none.png")
                .put("joinGroupBtnName", "加群").put("QQgroupKey", "abc").put("joinQQBtnName", "加QQ").put("QQ", "10001")
                .put("openUrlBtnName", "官网").put("url", "http://site.test/").put("showQQGroup", true).put("showQQ", true)
                .put("showUrl", true).put("canCancle", false);
        ContactDialog popup = new ContactDialog(activity, json.toString());
        // The dialog is built asynchronously, so the test waits for it to exist and show.
        waitUntil("dialog", () -> popup.dialog != null && popup.dialog.isShowing());

        // AlertDialog buttons dismiss the dialog when clicked, so show() is called again before
        // each next button.
        popup.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(nextIntent().endsWith("k%3Dabc"));
        popup.dialog.show();
        popup.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", nextIntent());
        popup.dialog.show();
        popup.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("http://site.test/", nextIntent());

        // Six reports are expected, checked with contains because their stored order is not fixed.
        waitUntil("six reports", () -> reports().size() == 6);
        List<String> seen = reports();
        for (String r : new String[]{"8888/0", "6666666/2", "7777/0", "6666666/1", "6666/0", "6666666/3"}) {
            assertTrue(r + " in " + seen, seen.contains(r));
        }
        // The first stored report carries the activity's package name in PakName.
        assertEquals(activity.getPackageName(), server.store.table("reports").get(0).getString("PakName"));
    }

    @Test
    public void missingKeyShowsTheMessageDialogInsteadOfCrashing() throws Exception {
        // Only "title" is given. Reading "content" throws org.json's "No value for content", which
        // must appear in the message dialog.
        new ContactDialog(activity, new JSONObject().put("title", "t").toString());
        waitUntil("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains("No value for content"));
    }

    @Test
    public void licenceRowSavesItsTickAndShowsTheServersText() throws Exception {
        server.store.set("PopupLicense", "使用条款");
        // Child 0 of the row is the check box and child 1 is the text that opens the licence.
        LinearLayout row = (LinearLayout) new LicenseAgreementView(activity).createAgreementRow();
        ((CheckBox) row.getChildAt(0)).performClick();
        // Ticking the box saves "licensed" as true in the "conf" store.
        assertTrue(ConfigStore.getBoolean(activity, "conf", "licensed"));
        // Clicking the text fetches the server's PopupLicense value and shows it as the dialog
        // message.
        row.getChildAt(1).performClick();
        waitUntil("licence dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("使用条款", messageOf(ShadowDialog.getLatestDialog()));
    }

    private float sp(View root, String tag) {
        float px = ((TextView) root.findViewWithTag(tag)).getTextSize();
        // Divides the text size in pixels by the pixel size of 1 sp. At xxhdpi (density 3, font
        // scale 1), a 25 sp title is 75 px, and 75 / 3 = 25.
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void popupTextKeepsItsSpSizeOnADenseScreen() {
        // The same tags carry 25 and 30 sp in the portrait layout but 15 and 18 sp in the
        // landscape builder. 0.01 allows float rounding.
        View portrait = new DialogLayoutMode1(activity).createView();
        assertEquals(25, sp(portrait, "dialog_mode1_TextView_title"), 0.01);
        assertEquals(30, sp(portrait, "dialog_mode1_TextView_content"), 0.01);
        View landscape = new ShareDialogBuilder(activity).buildDialog();
        assertEquals(15, sp(landscape, "dialog_mode1_TextView_title"), 0.01);
        assertEquals(18, sp(landscape, "dialog_mode1_TextView_content"), 0.01);
    }

    @Test
    public void waveKeepsDrawingAfterTheViewNarrows() {
        DynamicWave wave = new DynamicWave(activity, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        wave.layout(0, 0, 100, 20);
        // Thirteen draws at width 100 move the wave's offsets along before the view narrows.
        for (int i = 0; i < 13; i++) wave.draw(canvas);
        // Narrowing to width 50 and drawing once more must work, and offset1 must then be 7.
        wave.layout(0, 0, 50, 20);
        wave.draw(canvas);
        assertEquals(7, wave.offset1);
    }
}
