/*
 * Drives each agent screen through Robolectric against a ReplacementServer running in this
 * process, then reads the server's store to see what the screen saved, listed or removed. setUp
 * resets the server, inserts one active agent with token tok1, and writes that token and the
 * active flag into UserStore, so every screen's requests act as this user. Screen results arrive
 * asynchronously, so the tests poll with waitUntil, which runs posted main-looper work between
 * checks. They read dialog text through dialogMessage. Some tests call server.answer directly to
 * check request rules without a screen.
 */
package com.manager.farmer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.manager.farmer.R;

import app.util.KeyValueConfig;
import app.util.UserStore;
import replacement.server.ReplacementServer;

/** The agent's jobs, each from its screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest {

    /**
     * Shared by every test here. setUp resets it before each test, so counts such as the size of
     * the ads table start from this test's own rows.
     */
    private ReplacementServer server;
    /**
     * The user row as the store holds it. Editing it, as the inactive-agent test does, changes
     * what the server's next answer sees.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // The server outlives single tests, so it is reset before any row is inserted.
        server = ReplacementServer.ensureStarted();
        server.reset();
        user = server.store.insert("users", new JSONObject().put("Account", "agent1").put("Token", "tok1")
                .put("isAgent", true).put("isActiveAgent", true).put("VIP", ""));
        // Screens read the token and the active-agent flag from UserStore, so both must match the
        // inserted row.
        UserStore session = new UserStore(RuntimeEnvironment.getApplication());
        session.setToken("tok1");
        session.setActiveAgent(true);
    }

    /** Runs the main looper until the condition holds, as the UI thread would. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; a condition that is still false by then fails the test rather
        // than hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs callbacks that background work posted to the main thread, where screens update
            // their views and lists.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            // The pause lets worker threads and the server make progress between checks.
            Thread.sleep(10);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes.
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Returns the newest dialog's message only while that dialog is showing, and "" otherwise.
     * This way, waitUntil conditions built on equals or startsWith keep polling instead of
     * matching a dismissed dialog or throwing.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void appSettingsSaveOnlyAtOrAboveTheServersMinimumPrices() throws Exception {
        // The screen reads this minimum from the server and prefills the price field with it,
        // which the next wait relies on.
        server.store.set("minMonthPrice", "8");
        final agentAppConfig screen = Robolectric.buildActivity(agentAppConfig.class).setup().get();
        waitUntil(() -> screen.monthPriceEdit.getText().toString().equals("8"));

        screen.qqEdit.setText("10001");
        // A non-numeric price is refused on the device with a toast, before any dialog appears.
        screen.monthPriceEdit.setText("abc");
        screen.saveButton.performClick();
        assertEquals("价格格式错误", ShadowToast.getTextOfLatestToast());

        // 6 is below the minimum of 8, so the save comes back with a warning dialog naming the
        // minimum instead of saving.
        screen.monthPriceEdit.setText("6");
        screen.saveButton.performClick();
        waitUntil(() -> dialogMessage().startsWith("价格过低"));
        assertTrue(dialogMessage().contains("最低月费会员价格：￥8"));
        // Dismissed so that the next dialogMessage check cannot see this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // 9.5 is at or above 8, so the save goes through and the screen closes itself.
        screen.monthPriceEdit.setText("9.5");
        screen.saveButton.performClick();
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The settings are stored as a JSON string under App, with MonthPrice as a number rather
        // than the typed text.
        JSONObject saved = new JSONObject(server.store.findOne("agentConfigs", "Account", "agent1").getString("App"));
        assertEquals("10001", saved.getString("QQ"));
        assertEquals(9.5, saved.getDouble("MonthPrice"), 0.001);
    }

    @Test
    public void nonVipSettingsSaveEveryRowIncludingOnesOffScreen() throws Exception {
        // Thirty string keys plus showAds, count and nested give 33 entries, more than the list
        // shows at once, so some rows start off-screen.
        JSONObject config = new JSONObject().put("showAds", true);
        for (int i = 0; i < 30; i++) config.put("key" + i, "v" + i);
        config.put("count", 5).put("nested", new JSONObject().put("a", 1));
        server.store.insert("agentConfigs", new JSONObject().put("Account", "agent1").put("Unvip", config.toString()));
        final unvipConfig screen = Robolectric.buildActivity(unvipConfig.class).setup().get();
        // Waiting for child views as well makes sure the list has laid out rows before one is
        // looked up.
        waitUntil(() -> screen.configItems.size() == 33 && screen.configList.getChildCount() > 0);

        ListView list = screen.configList;
        // Finds showAds by name, because the JSON key order decides which row it lands on.
        int showAds = 0;
        while (!screen.configItems.get(showAds).name.equals("showAds")) showAds++;
        // setSelection brings the row on screen. ListView has child views only for visible rows,
        // so the child index is the position minus the first visible position.
        list.setSelection(showAds);
        ShadowLooper.idleMainLooper();
        EditText value = list.getChildAt(showAds - list.getFirstVisiblePosition()).findViewById(R.id.item_config_EditText_value);
        // Clicking a boolean value opens a choice dialog; choice 1 sets it to false, as the next
        // assertion shows.
        value.performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals("false", value.getText().toString());
        // Scrolls to the end farther from showAds, so its row leaves the screen and its view may
        // be reused. With showAds at row 2, 30 - 2 = 28 > 15 selects row 30; at row 20, 10 selects
        // row 0. The save must still carry the edit.
        list.setSelection(30 - showAds > 15 ? 30 : 0);
        ShadowLooper.idleMainLooper();

        screen.saveButton.performClick();
        waitUntil(screen::isFinishing);
        // All 33 entries come back with their JSON types kept: a boolean, an int and a nested
        // object, not strings.
        JSONObject saved = new JSONObject(server.store.findOne("agentConfigs", "Account", "agent1").getString("Unvip"));
        assertEquals(33, saved.length());
        assertEquals(false, saved.get("showAds"));
        assertEquals("v29", saved.getString("key29"));
        assertEquals(5, saved.get("count"));
        assertEquals(1, saved.getJSONObject("nested").getInt("a"));
    }
    @Test
    public void addedAdIsCompressedUploadedAndListedForItsType() throws Exception {
        // The form takes a file path, so a 40 by 30 red PNG is written to the cache dir first.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Type extra 1 becomes the ad's type, as the listing by ADType 1 below shows.
        ActivityController<addAD> controller = Robolectric.buildActivity(addAD.class,
                new Intent().putExtra("Type", 1)).setup();
        final addAD screen = controller.get();
        screen.titleEdit.setText("春季活动");
        screen.photoEdit.setText(photo.getPath());
        // A link that does not start with http is refused on the device with a toast.
        screen.urlEdit.setText("ftp://x");
        screen.submitButton.performClick();
        assertEquals("跳转链接不能为空,且以http开头", ShadowToast.getTextOfLatestToast());

        screen.urlEdit.setText("http://example.invalid/spring");
        screen.submitButton.performClick();
        // On success the screen sets result code 3 and finishes.
        waitUntil(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        JSONObject ad = server.store.findOne("ads", "Account", "agent1");
        assertEquals("春季活动", ad.getString("Title"));
        // The upload is stored under the server's dataDir in ads, named by the row's File field.
        File stored = new File(server.dataDir, "ads/" + ad.getString("File"));
        assertTrue(stored.length() > 0);
        // The Photo URL, fetched through java.net.URL, must serve exactly the stored file's bytes.
        try (java.io.InputStream picture = new java.net.URL(ad.getString("Photo")).openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(stored.toPath()), org.apache.commons.io.IOUtils.toByteArray(picture));
        }

        // Listing through the server with ADType 1 returns the new ad, while ADType 2 returns
        // nothing, so ads are listed by their type.
        JSONObject banners = server.answer(new JSONObject().put("Type", 2075).put("Token", "tok1").put("ADType", 1), null);
        assertEquals("春季活动", banners.getJSONArray("Array").getJSONObject(0).getString("Title"));
        JSONObject plain = server.answer(new JSONObject().put("Type", 2075).put("Token", "tok1").put("ADType", 2), null);
        assertEquals(0, plain.getJSONArray("Array").length());
    }
    @Test
    public void adListOpensAnAdsUrlAndDeletesOnLongPress() throws Exception {
        // Two ads of ADType 2, one of them owned by another account, which the list must leave
        // out.
        server.store.insert("ads", new JSONObject().put("Account", "agent1").put("ADType", 2).put("Title", "新游戏")
                .put("Url", "http://example.invalid/game").put("Photo", "").put("File", "none.jpg"));
        server.store.insert("ads", new JSONObject().put("Account", "other").put("ADType", 2).put("Title", "别人的")
                .put("Url", "http://example.invalid/x").put("Photo", "").put("File", "none2.jpg"));
        final agentADList screen = Robolectric.buildActivity(agentADList.class,
                new Intent().putExtra("ADType", 2)).setup().get();
        // A size of 1 shows that only agent1's ad was loaded; the child-count wait makes sure its
        // row exists to click.
        waitUntil(() -> screen.adList.size() == 1 && screen.listView.getChildCount() == 1);
        assertEquals("新游戏", screen.adList.get(0).Name);

        // A tap opens webbrowser with the ad's Url as the url extra.
        screen.listView.performItemClick(screen.listView.getChildAt(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(webbrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://example.invalid/game", opened.getStringExtra("url"));

        // The long-press listener is called directly. It asks for confirmation in a dialog, whose
        // positive button is then pressed.
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, screen.listView.getChildAt(0), 0, 0);
        waitUntil(() -> dialogMessage().equals("你确定要删除此广告？"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the ad from the screen's list once the server answers.
        waitUntil(() -> screen.adList.isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The other account's ad is still in the store, so the delete removed only the chosen row.
        assertEquals(1, server.store.table("ads").size());
    }
    @Test
    public void agentRequestsAreRefusedToInactiveAgentsAndOtherAgentsAds() throws Exception {
        // An ad owned by another account, which is then deleted with agent1's token.
        JSONObject ad = server.store.insert("ads", new JSONObject().put("Account", "other").put("ADType", 1)
                .put("Title", "t").put("Url", "http://example.invalid").put("Photo", "").put("File", "f.jpg"));
        // The server answers as if the ad did not exist, rather than deleting it.
        JSONObject delete = server.answer(new JSONObject().put("Type", 2076).put("Token", "tok1").put("ID", ad.get("ID")), null);
        assertEquals("广告不存在", delete.getString("msg"));
        // Editing the live row is enough for the server to treat agent1 as inactive.
        user.put("isActiveAgent", false);
        // A Type 2066 request now fails, with the message asking the user to activate the agent
        // first.
        JSONObject load = server.answer(new JSONObject().put("Type", 2066).put("Token", "tok1"), null);
        assertEquals(false, load.getBoolean("result"));
        assertEquals("请先激活代理", load.getString("msg"));
    }
    @Test
    public void rawAppHandsTheChosenApksPathToUploadapp() throws Exception {
        // Installs a package through Robolectric's package manager with a known sourceDir, so the
        // screen's list of installed apps contains it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.raw";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.raw";
        info.applicationInfo.sourceDir = "/data/app/com.example.raw/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        rawApp screen = Robolectric.buildActivity(rawApp.class).setup().get();
        // Row order comes from the package manager, so the row is found by package name.
        int row = 0;
        while (!screen.apps.get(row).packageName.equals("com.example.raw")) row++;
        // The listener works from the position alone, so no view is passed.
        screen.listView.performItemClick(null, row, row);
        // uploadapp receives the APK's sourceDir as its path extra.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(uploadapp.class.getName(), opened.getComponent().getClassName());
        assertEquals("/data/app/com.example.raw/base.apk", opened.getStringExtra("path"));
    }
    @Test
    public void agentMenuShowsTheTipAndOpensEachEntry() throws Exception {
        // '#' in the stored tip marks a line break, which the screen shows as a newline.
        server.store.set("agentTip", "第一行#第二行");
        final agent screen = Robolectric.buildActivity(agent.class).setup().get();
        final TextView tip = screen.findViewById(R.id.activity_agent_TextView_tip);
        waitUntil(() -> tip.getText().toString().equals("第一行\n第二行"));

        // Each handler starts one activity, and getNextStartedActivity takes them in the order
        // they were started.
        screen.onclick_enter_agent_scrollads(null);
        // The scrolling-ads entry opens the ad list with ADType 1.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("ADType", 0));
        screen.onclick_enter_CRSetting3(null);
        assertEquals(CRSetting3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onclick_enter_rawApp(null);
        assertEquals(rawApp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void popupSettingsLoadLinksNoticeAndSaveWithVipFieldsLocked() throws Exception {
        // Popup settings are stored as key=value lines. nnn inside a value is shown as a line
        // break and saved back as a newline.
        server.store.insert("agentConfigs", new JSONObject().put("Account", "agent1")
                .put("Popup", "\n开关=开\n标题=旧标题\n广告语=第一行nnn第二行\nQQ群Key或者加群链接=abc\n分享次数=3"));
        JSONArray links = new JSONArray();
        // Nine links, numbered 0 to 8; the screen's buttons show the later ones.
        for (int i = 0; i < 9; i++) links.put(new JSONObject().put("Name", "链接" + i).put("Url", "http://example.invalid/" + i));
        server.store.set("popupLinks", links.toString());
        server.store.set("popupNotice", "说明一#说明二");
        final CRSetting3 screen = Robolectric.buildActivity(CRSetting3.class).setup().get();
        // btn1 shows link 5 and btn4 opens link 8, so button n maps to link n + 4.
        waitUntil(() -> screen.btn1.getText().toString().equals("链接5"));
        assertEquals("旧标题", screen.title.getText().toString());
        assertEquals("第一行\n第二行", screen.content.getText().toString());
        // For this user, the group-key field shows a fixed VIP notice instead of the stored abc,
        // and that notice is also what gets saved.
        assertEquals("VIP可调整，维护不易，望体谅", screen.QQGroupKey.getText().toString());
        // ad2 is disabled for the same user.
        assertTrue(!screen.ad2.isEnabled());

        screen.btn4.performClick();
        assertEquals("http://example.invalid/8", shadowOf(screen).getNextStartedActivity().getDataString());
        // The description menu item shows popupNotice with '#' turned into line breaks; the demo
        // item only has to show a dialog.
        shadowOf(screen).clickMenuItem(R.id.action_mode2_description);
        waitUntil(() -> dialogMessage().equals("说明一\n说明二"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(screen).clickMenuItem(R.id.action_mode2_demo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        screen.title.setText("新标题");
        // The fab saves the settings and closes the screen.
        screen.fab.performClick();
        waitUntil(screen::isFinishing);
        // Read back with KeyValueConfig, which parses the same key=value format the stored value
        // uses.
        KeyValueConfig saved = new KeyValueConfig(server.store.findOne("agentConfigs", "Account", "agent1").getString("Popup"));
        assertEquals("新标题", saved.getValue("标题"));
        assertEquals("第一行\n第二行", saved.getValue("广告语"));
        assertEquals("VIP可调整，维护不易，望体谅", saved.getValue("QQ群Key或者加群链接"));
    }

    @Test
    public void popupSettingsStopLoadingOnceAFailureClosedTheScreen() throws Exception {
        // With the server stopped, the screen's first failed load closes it with a toast.
        server.stop();
        try {
            final CRSetting3 screen = Robolectric.buildActivity(CRSetting3.class).setup().get();
            waitUntil(screen::isFinishing);
            // About half a second more of looper runs gives any later failing request the chance
            // to show another toast.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // Exactly one toast means loading stops once the screen has closed.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Restarted on the fixed PORT in finally, so later tests still reach the server even
            // if an assertion fails.
            server.start(ReplacementServer.PORT);
        }
    }

    @Test
    public void inactiveAgentLandsOnActivecardAndSeesActivateButton() throws Exception {
        // The control screen takes the active flag from UserStore here, not from the server row.
        new UserStore(RuntimeEnvironment.getApplication()).setActiveAgent(false);
        final control screen = Robolectric.buildActivity(control.class).setup().get();
        // An inactive agent sees the activate label, and the button then opens activecard.
        waitUntil(() -> screen.enterAgentButton.getText().toString().equals("激活代理"));
        screen.enterAgentButton.performClick();
        assertEquals(activecard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With the flag back on, the same button opens agent.
        new UserStore(RuntimeEnvironment.getApplication()).setActiveAgent(true);
        final control active = Robolectric.buildActivity(control.class).setup().get();
        active.enterAgentButton.performClick();
        assertEquals(agent.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());

        // After destroy, the sleeps and the looper run give any delayed message time to be posted.
        // No message with what 1 may remain queued.
        ActivityController<control> closed = Robolectric.buildActivity(control.class).setup();
        closed.destroy();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        Thread.sleep(400);
        assertTrue(!closed.get().handler.hasMessages(1));
    }
}
