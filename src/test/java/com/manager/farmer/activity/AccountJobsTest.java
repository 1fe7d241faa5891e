/*
 * Robolectric tests that drive the account screens against a ReplacementServer. Before each test
 * the server's in-memory store is reset and seeded with one user. Each test acts on a screen, then
 * polls with waitUntil until the store or the UI reflects the server's reply. The row objects
 * returned by store.insert change as the server handles requests, so assertions read balance, VIP,
 * email and password straight from them. The helpers clickPositive, mailedCode, codeDialog, type
 * and click wrap the confirm dialogs and code dialogs that several flows open.
 */
package com.manager.farmer.activity;

import static com.manager.farmer.LaunchTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.data.LineDataSet;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.UserStore;
import com.pxyjioq.iiu.R;
import replacement.server.ReplacementServer;

/** The account screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One server is reused across tests; setUp resets it so no rows carry over from an earlier
     * test.
     */
    private ReplacementServer server;
    /**
     * The seeded user row as held by the store; requests that change the account change this
     * object, so tests assert on it directly.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // ensureStarted returns the running server, and reset empties its store; the reset must
        // come first or earlier tests' rows would leak in.
        server = ReplacementServer.ensureStarted();
        server.reset();
        // A balance of 30 is relied on by the purchase tests: 30 − 25 leaves 5, and 30 + 50 gives
        // 80.
        user = server.store.insert("users", new JSONObject().put("Account", "farmer").put("Pass", "Abc123")
                .put("Token", "T1").put("Email", "").put("Money", "30").put("VIP", "").put("Point", 0)
                .put("isAdmin", 0).put("isPaid", 0).put("isUploader", false).put("isAgent", false)
                .put("isActiveAgent", false).put("INVCode", "100001"));
        // The app's local session gets the same token T1 as the seeded row and is marked logged
        // in, so screens send a token the server recognises.
        UserStore store = new UserStore(org.robolectric.RuntimeEnvironment.getApplication());
        store.setToken("T1");
        store.setLoggedIn();
    }

    /**
     * The first idle lets the posted dialog appear before it is fetched; the second idle runs
     * whatever the positive button posts.
     */
    static void clickPositive() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity still
     * sees it; the result is null when nothing was started.
     */
    static String nextStarted(Activity activity) {
        android.content.Intent intent = Shadows.shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void buyQuarterPlanThenLackOfMoneyOpensActivecard() throws Exception {
        // A season price of 25 against the seeded balance of 30 lets exactly one quarter purchase
        // succeed.
        server.store.set("SeasonPrice", "25");
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        vip.quarterButton.setChecked(true);
        // Buying before the server's price reaches the view would act without a price, so the test
        // waits for "25元/季".
        waitUntil(() -> vip.priceView.getText().toString().equals("25元/季"));
        vip.onclick_buy(null);
        clickPositive();
        // Waiting also for the loading dialog to close ensures the reply has been fully handled
        // before the balance is checked: 30 − 25 = 5.
        waitUntil(() -> !user.optString("VIP").isEmpty() && !vip.loadingDialog.isShowing());
        assertEquals("5", user.getString("Money"));

        // A second purchase needs 25 but only 5 remains, so the screen must open activecard and
        // leave the balance unchanged.
        vip.onclick_buy(null);
        clickPositive();
        waitUntil(() -> activecard.class.getName().equals(nextStarted(vip)));
        assertEquals("5", user.getString("Money"));
    }

    @Test
    public void priceFailureClearsEveryPlan() throws Exception {
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        // The server is stopped after setup, so only the price request made by checking the
        // quarter plan fails.
        server.stop();
        try {
            vip.quarterButton.setChecked(true);
            // The failed price request unchecks the plan and clears hasSelection instead of
            // keeping a plan without a price.
            waitUntil(() -> !vip.quarterButton.isChecked());
            assertFalse(vip.hasSelection);
            vip.onclick_buy(null);
            // With no plan selected, buying is refused locally with a toast.
            assertEquals("请选择付费模式", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is restarted on its fixed port in finally, so later tests reach it even
            // if an assertion here fails.
            server.start(ReplacementServer.PORT);
        }
    }

    @Test
    public void balanceCardCreditsMoneyAndShortKeyIsRefused() throws Exception {
        // The key is 32 characters, and substring(1) gives 31. The shorter key is refused locally
        // before any request, so the card row stays unused.
        String key = "0123456789abcdef0123456789abcdef";
        JSONObject card = server.store.insert("cards", new JSONObject().put("Card", key).put("Type", 1)
                .put("Money", 50).put("isUsed", 0));
        activecard screen = Robolectric.buildActivity(activecard.class).setup().get();
        screen.cardInput.setText(key.substring(1));
        screen.onclick_active(null);
        assertEquals("请输入32位卡密", ShadowToast.getTextOfLatestToast());
        assertEquals(0, card.getInt("isUsed"));

        screen.cardInput.setText(key);
        screen.onclick_active(null);
        waitUntil(() -> card.getInt("isUsed") == 1 && !screen.loadingDialog.isShowing());
        // The card's Money of 50 is added to the seeded 30, giving 80.
        assertEquals("80", user.getString("Money"));
    }

    @Test
    public void buyCardOpensTheServiceQqAndTheSelfBuyLink() throws Exception {
        // The service QQ number and the purchase link are server settings that the two buttons
        // fetch.
        server.store.set("QQ", "12345");
        server.store.set("BuyCardUrl", "https://shop.example/card");
        activecard screen = Robolectric.buildActivity(activecard.class).setup().get();
        screen.onclick_buy(null);
        // Peeking keeps the intent queued; getNextStartedActivity then consumes it, so the second
        // wait only sees the intent started by onclick_selfbuy.
        waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null && !screen.loadingDialog.isShowing());
        // The QQ number becomes the uin parameter of an mqqwpa chat URI.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
        screen.onclick_selfbuy(null);
        waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null && !screen.loadingDialog.isShowing());
        assertEquals("https://shop.example/card", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardTypesAndTheirRefusals() throws Exception {
        // Card activation is exercised through server.answer, not a screen. A type 4 card turns on
        // both agent flags and refuses a second use. Two type 7 cards share ActivityNum 9, so the
        // first grants VIP and the second is refused for the same account. An unknown key is
        // refused as nonexistent.
        server.store.insert("cards", new JSONObject().put("Card", "agent").put("Type", 4).put("isUsed", 0));
        server.store.insert("cards", new JSONObject().put("Card", "event1").put("Type", 7).put("Days", 3).put("ActivityNum", 9).put("isUsed", 0));
        server.store.insert("cards", new JSONObject().put("Card", "event2").put("Type", 7).put("Days", 3).put("ActivityNum", 9).put("isUsed", 0));
        assertTrue(activate("agent").getBoolean("result"));
        assertTrue(user.getBoolean("isAgent") && user.getBoolean("isActiveAgent"));
        assertEquals("该卡密已被使用", activate("agent").getString("msg"));
        assertTrue(activate("event1").getBoolean("result"));
        assertFalse(user.getString("VIP").isEmpty());
        assertEquals("每个账号每批活动卡只能使用一次", activate("event2").getString("msg"));
        assertEquals("卡密不存在", activate("nothing").getString("msg"));
    }

    /**
     * Sends a request of Type 2007 with token T1 and the card key straight to the server's handler
     * and returns its JSON reply.
     */
    private JSONObject activate(String card) throws Exception {
        return server.answer(new JSONObject().put("Type", 2007).put("Token", "T1").put("Card", card), null);
    }

    @Test
    public void statsDrawsOneLinePerDayNewestFirst() throws Exception {
        // Each pair is {day digit, AddType}. "2026-12-1" + 1 gives two rows on 2026-12-11 with
        // AddType 1 and 4, and "2026-12-1" + 2 gives one row on 2026-12-12 with AddType 2.
        int[][] reports = {{1, 1}, {1, 4}, {2, 2}};
        for (int[] r : reports) {
            server.store.insert("reports", new JSONObject().put("Type", 6666666).put("Token", "T1")
                    .put("AddType", r[1]).put("CreateDay", "2026-12-1" + r[0]));
        }
        // This row under another token falls on the 11th, so it must not raise that day's totals
        // above the two T1 rows.
        server.store.insert("reports", new JSONObject().put("Type", 6666666).put("Token", "other").put("AddType", 1).put("CreateDay", "2026-12-11"));
        Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
        waitUntil(() -> stats.chart.getData() != null);
        // Two distinct days give two lines. Index 0 is the newest day, 2026-12-12, and index 1
        // holds the 11th, whose two rows give openSum 2 and ad1Sum 1.
        assertEquals(2, stats.chart.getData().getDataSets().size());
        LineDataSet newest = (LineDataSet) stats.chart.getData().getDataSets().get(0);
        assertEquals("2026-12-12", newest.getLabel());
        assertEquals(2f, stats.chart.getData().getYMax(), 0f);
        assertEquals(2, stats.dayStats.get(1).openSum);
        assertEquals(1, stats.dayStats.get(1).ad1Sum);
    }

    @Test
    public void statsAxisReachesTheLargestCounter() throws Exception {
        Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
        waitUntil(() -> stats.chart.getData() != null);
        // DayStat is an inner class, so it is created through the activity instance. A day whose
        // largest counter is ad2Sum checks that getMaxValue looks past openSum: max(1, 7) = 7.
        Stats.DayStat day = stats.new DayStat();
        day.openSum = 1;
        day.ad2Sum = 7;
        stats.dayStats.add(day);
        assertEquals(7, stats.getMaxValue());
    }

    /** The code mailed for a purpose, from the server's table of codes. */
    private String mailedCode(String purpose) throws Exception {
        // The code row is written when the server handles the asynchronous request, so the test
        // polls for it before reading Code.
        waitUntil(() -> server.store.findOne("codes", "Purpose", purpose) != null);
        return server.store.findOne("codes", "Purpose", purpose).getString("Code");
    }

    /** The dialog that the reply to the code request opens, once it has the given view. */
    private static Dialog codeDialog(int id) throws Exception {
        // Until the reply arrives the latest dialog is the earlier confirmation, so the test polls
        // until the latest one contains the given view.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        // Idling after the click runs any work the click posted to the main looper.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bindEmailByMailedCodeReturnsToMainWithUpdate() throws Exception {
        bindEmail screen = Robolectric.buildActivity(bindEmail.class).setup().get();
        // An address without "@" is refused locally before any code is requested.
        screen.emailEdit.setText("farmer.example.com");
        screen.onclick_sendCode(null);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        screen.emailEdit.setText("farmer@example.com");
        screen.onclick_sendCode(null);
        clickPositive();
        String code = mailedCode("bind");
        Dialog dialog = codeDialog(R.id.view_verify_code_Button_ok);
        // "12a456" has six characters but one letter, and the screen refuses it with the six-digit
        // toast.
        type(dialog, R.id.view_verify_code_AppCompatEditText_code, "12a456");
        click(dialog, R.id.view_verify_code_Button_ok);
        assertEquals("请输入6位数验证码", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.view_verify_code_AppCompatEditText_code, code);
        click(dialog, R.id.view_verify_code_Button_ok);
        waitUntil(() -> screen.isFinishing() && !screen.progressDialog.isShowing());
        assertEquals("farmer@example.com", user.getString("Email"));
        // After binding, the screen finishes and starts the next activity with the boolean extra
        // update set to true.
        assertTrue(Shadows.shadowOf(screen).getNextStartedActivity().getBooleanExtra("update", false));
    }

    @Test
    public void rebindEmailSendsCodeToTheOldAddressAndSetsTheNewOne() throws Exception {
        // The old address is placed on the row before the screen opens, and the code must be
        // mailed there.
        user.put("Email", "old@example.com");
        rebindEmail screen = Robolectric.buildActivity(rebindEmail.class).setup().get();
        screen.okButton.performClick();
        clickPositive();
        String code = mailedCode("rebind");
        assertEquals("old@example.com", server.store.findOne("codes", "Purpose", "rebind").getString("Email"));
        Dialog dialog = codeDialog(R.id.view_set_email_by_code_Button_ok);
        type(dialog, R.id.view_set_email_by_code_AppCompatEditText_code, code);
        // The new address lacks "@" and is refused locally, even though the code is right.
        type(dialog, R.id.view_set_email_by_code_AppCompatEditText_email, "new.example.com");
        click(dialog, R.id.view_set_email_by_code_Button_ok);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.view_set_email_by_code_AppCompatEditText_email, "new@example.com");
        // The replacement code is chosen so it can never equal the mailed one: "222222" when the
        // code is "111111", otherwise "111111".
        type(dialog, R.id.view_set_email_by_code_AppCompatEditText_code, code.equals("111111") ? "222222" : "111111");
        click(dialog, R.id.view_set_email_by_code_Button_ok);
        // A wrong code reaches the server, which refuses it with a toast, and the dialog stays
        // open for another try.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) && !screen.loadingDialog.isShowing());
        type(dialog, R.id.view_set_email_by_code_AppCompatEditText_code, code);
        click(dialog, R.id.view_set_email_by_code_Button_ok);
        waitUntil(() -> screen.isFinishing() && !screen.loadingDialog.isShowing());
        assertEquals("new@example.com", user.getString("Email"));
        // A successful rebind closes the code dialog as well as finishing the screen.
        assertFalse(dialog.isShowing());
        assertTrue(Shadows.shadowOf(screen).getNextStartedActivity().getBooleanExtra("update", false));
    }

    @Test
    public void findPassResetsThePasswordByMailedCode() throws Exception {
        user.put("Email", "farmer@example.com");
        // The session is logged out, so the flow runs without a logged-in account.
        new UserStore(org.robolectric.RuntimeEnvironment.getApplication()).setLoggedOut();
        findPass screen = Robolectric.buildActivity(findPass.class).setup().get();
        screen.emailInput.setText("farmer@example.com");
        screen.onclick_sendCode(null);
        clickPositive();
        String code = mailedCode("reset");
        Dialog dialog = codeDialog(R.id.view_set_pass_by_code_Button_ok);
        type(dialog, R.id.view_set_pass_by_code_AppCompatEditText_code, code);
        type(dialog, R.id.view_set_pass_by_code_AppCompatEditText_newPass1, "Newpass1");
        // Different new passwords are refused locally with a toast.
        type(dialog, R.id.view_set_pass_by_code_AppCompatEditText_newPass2, "Newpass2");
        click(dialog, R.id.view_set_pass_by_code_Button_ok);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.view_set_pass_by_code_AppCompatEditText_newPass1, "Newpass1");
        type(dialog, R.id.view_set_pass_by_code_AppCompatEditText_newPass2, "Newpass1");
        click(dialog, R.id.view_set_pass_by_code_Button_ok);
        waitUntil(() -> "Newpass1".equals(user.getString("Pass")) && !screen.loadingDialog.isShowing());
        // After the reset succeeds, the codes table is empty.
        assertTrue(server.store.table("codes").isEmpty());
    }

    @Test
    public void paidAppIsBoughtInItsViewerAndAShortBalanceIsRefused() throws Exception {
        // Two apps cost 20 each against a balance of 30. The first purchase leaves 10, and the
        // second is refused.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = server.store.insert("apps", new JSONObject().put("Name", "Paid " + i).put("PakName", "paid" + i)
                    .put("VersionName", "1").put("Money", "20").put("Size", "1 MB").put("MD5", "m").put("Icon", "")
                    .put("CreateTime", "2026-01-01 10:00:00").put("CreateSum", "0").put("Url", "http://127.0.0.1/apk/paid" + i + "/main.apk")).getString("ID");
        }
        res_viewer viewer = Robolectric.buildActivity(res_viewer.class,
                new android.content.Intent().putExtra("ID", ids[0])).setup().get();
        waitUntil(() -> "购买（20元）".equals(viewer.downloadButton.getText().toString()));
        // Before purchase the viewer offers "购买（20元）" and holds no download URL.
        assertEquals("", viewer.url);
        viewer.downloadButton.performClick();
        clickPositive();
        waitUntil(() -> "下载".equals(viewer.downloadButton.getText().toString()));
        assertTrue(viewer.downloadButton.isEnabled() && viewer.url.endsWith("paid0/main.apk"));
        assertEquals("10", user.getString("Money"));
        // Besides the server row, the app's locally stored balance is updated to 10.
        waitUntil(() -> "10".equals(new UserStore(viewer).getMoney()));
        // The bought list fetched afterwards holds only the purchased app.
        bought list = Robolectric.buildActivity(bought.class).setup().get();
        waitUntil(() -> list.resList.size() == 1);
        assertEquals("Paid 0", list.resList.get(0).Name);

        res_viewer other = Robolectric.buildActivity(res_viewer.class,
                new android.content.Intent().putExtra("ID", ids[1])).setup().get();
        waitUntil(() -> other.downloadButton.isEnabled());
        other.downloadButton.performClick();
        clickPositive();
        waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", user.getString("Money"));
        // The refused purchase adds no row to the bought table, which keeps only the first
        // purchase.
        assertEquals(1, server.store.table("bought").size());
    }

    @Test
    public void boughtRowLackingAFieldKeepsTheListInStep() throws Exception {
        JSONObject app = server.store.insert("apps", new JSONObject().put("Name", "App").put("PakName", "p").put("VersionName", "1")
                .put("Money", "2").put("Size", "1 MB").put("MD5", "m").put("Icon", "").put("CreateTime", "2026-01-01 10:00:00").put("CreateSum", 0));
        server.store.insert("bought", new JSONObject().put("Account", "farmer").put("AppID", app.get("ID")));
        bought screen = Robolectric.buildActivity(bought.class).setup().get();
        waitUntil(() -> screen.resList.size() == 1 && !screen.refreshLayout.isRefreshing());
        // This app row has only Name and Money. Once it is bought too, a reload is expected to end
        // with an empty resList rather than a partial list.
        JSONObject partial = server.store.insert("apps", new JSONObject().put("Name", "Partial").put("Money", "2"));
        server.store.insert("bought", new JSONObject().put("Account", "farmer").put("AppID", partial.get("ID")));
        screen.loadData(screen.refreshLayout, true);
        waitUntil(() -> screen.resList.isEmpty());
        // Laying out the ListView makes it read the adapter's count, which must be 0 like the
        // emptied list.
        screen.listView.layout(0, 0, 480, 800);
        assertEquals(0, screen.listView.getCount());
    }

    @Test
    public void boughtListPagesByTenAndOpensTheViewer() throws Exception {
        // Twelve purchased apps with CreateSum 1..12. The first load shows 10 with App 12 first,
        // and the next page adds the remaining two, ending with App 1 at index 11.
        for (int i = 1; i <= 12; i++) {
            JSONObject app = server.store.insert("apps", new JSONObject().put("Name", "App " + i).put("PakName", "p" + i)
                    .put("VersionName", "1").put("Money", "2").put("Size", "1 MB").put("MD5", "m").put("Icon", "")
                    .put("CreateTime", "2026-01-01 10:00:00").put("CreateSum", i));
            server.store.insert("bought", new JSONObject().put("Account", "farmer").put("AppID", app.get("ID")));
        }
        bought screen = Robolectric.buildActivity(bought.class).setup().get();
        waitUntil(() -> screen.resList.size() == 10 && !screen.refreshLayout.isRefreshing());
        assertEquals("App 12", screen.resList.get(0).Name);
        assertEquals("下载次数：12", ((android.widget.TextView) screen.adapter.getView(0, null, screen.listView)
                .findViewById(R.id.item_resource_TextView_CreateSum)).getText().toString());
        // With false, the call adds the next page to resList, as the count rising from 10 to 12
        // shows.
        screen.loadData(screen.refreshLayout, false);
        waitUntil(() -> screen.resList.size() == 12);
        assertEquals("App 1", screen.resList.get(11).Name);
        // Clicking position 11 opens res_viewer with that row's ID as the ID extra.
        screen.listView.performItemClick(null, 11, 0);
        android.content.Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(res_viewer.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.resList.get(11).ID, next.getStringExtra("ID"));
    }
}
