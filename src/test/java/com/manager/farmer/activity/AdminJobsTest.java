/*
 * Robolectric tests that drive the admin screens against the ReplacementServer: card key
 * generation, copying and deletion, APK upload and review, app editing, and balance and VIP
 * changes. setUp seeds an admin account, root, and an ordinary account, bob, and puts root's token
 * in the local session as admin. The class's own waitUntil runs the main looper while polling and,
 * on timeout, fails with the latest toast and dialog text. makeApk and makePhoto write the upload
 * inputs into a TemporaryFolder that is removed after each test.
 */
package com.manager.farmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.manager.farmer.R;
import com.xml.printer.AxmlUtils;

import com.manager.farmer.utils.ZipOutUtil;
import app.util.UserStore;
import replacement.server.ReplacementServer;

/** The admin's jobs, each from its screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    /**
     * Holds the generated APK and photos; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplacementServer server;
    private UserStore session;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.ensureStarted();
        server.reset();
        // root is the admin whose token the session uses; bob is the account the change tests
        // edit.
        server.store.insert("users", new JSONObject().put("Account", "root").put("Token", "tokA").put("isAdmin", 1).put("VIP", ""));
        server.store.insert("users", new JSONObject().put("Account", "bob").put("Token", "tokB").put("Money", "1").put("VIP", ""));
        session = new UserStore(RuntimeEnvironment.getApplication());
        session.setToken("tokA");
        // The upload test turns admin off and back on to check the local refusal.
        session.setAdmin(true);
    }

    /**
     * Waits up to 15000 ms and checks every 10 ms. Idling the main looper on each pass runs the
     * callbacks that deliver server replies.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // After the deadline the condition is checked once more, and the failure message carries
        // the latest toast plus the latest dialog's message text, or the dialog itself if it has
        // no message view.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        android.widget.TextView m = d == null ? null : d.findViewById(android.R.id.message);
        assertTrue("condition not reached " + ShadowToast.getTextOfLatestToast() + " / " + (m == null ? d : m.getText()), condition.call());
    }

    @Test
    public void cardKeysAreGeneratedListedCopiedAndDeleted() throws Exception {
        final cardlist screen = Robolectric.buildActivity(cardlist.class).setup().get();
        screen.addButton.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_put_card_EditText_money)).setText("10");
        ((EditText) dialog.findViewById(R.id.dialog_put_card_EditText_sum)).setText("3");
        Button put = dialog.findViewById(R.id.dialog_put_card_Button_raw);
        // The first attempt has an empty remark and is refused locally with a toast.
        put.performClick();
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_put_card_EditText_mark)).setText("批次一");
        put.performClick();
        // Three keys worth 10 each: type 1, with 32-character keys.
        waitUntil(() -> screen.cards.size() == 3);
        assertEquals(1, screen.cards.get(0).cardType);
        assertEquals("10", screen.cards.get(0).money);
        assertEquals(32, screen.cards.get(0).cardNumber.length());

        screen.addButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Choosing the date type with the season option produces a type 5 card of 90 days, listed
        // first.
        dialog.findViewById(R.id.dialog_put_card_RadioButton_dateType).performClick();
        dialog.findViewById(R.id.dialog_put_card_RadioButton_season).performClick();
        ((EditText) dialog.findViewById(R.id.dialog_put_card_EditText_sum)).setText("1");
        ((EditText) dialog.findViewById(R.id.dialog_put_card_EditText_mark)).setText("季");
        ((Button) dialog.findViewById(R.id.dialog_put_card_Button_raw)).performClick();
        waitUntil(() -> screen.cards.size() == 4);
        assertEquals(5, screen.cards.get(0).cardType);
        assertEquals("90", screen.cards.get(0).days);

        ListView list = screen.listView;
        // Multiple-choice mode lets positions 0 and 2 be checked together.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        String first = screen.cards.get(0).cardNumber;
        String third = screen.cards.get(2).cardNumber;
        screen.copySelected();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins the checked keys in list order, each followed by a newline.
        assertEquals(first + "\n" + third + "\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        screen.deleteSelected();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting two of the four cards leaves two, both in the list and on the server, and the
        // first key is gone.
        waitUntil(() -> screen.cards.size() == 2);
        assertEquals(2, server.store.table("cards").size());
        assertEquals(null, server.store.findOne("cards", "Card", first));
    }

    private File makeApk() throws Exception {
        // AxmlUtils.encode turns the XML manifest into its binary form; package, version and label
        // are what the upload must read back.
        byte[] manifest = AxmlUtils.encode("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.demo.up\" android:versionCode=\"3\" android:versionName=\"1.3\">"
                + "<application android:label=\"上传演示\" android:icon=\"@android:drawable/sym_def_app_icon\"/>"
                + "</manifest>");
        File apk = tmp.newFile("up.apk");
        // The APK is a zip holding only AndroidManifest.xml.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipOutUtil.writeEntry(zos, "AndroidManifest.xml", manifest);
        }
        return apk;
    }

    private File makePhoto(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        // A 40 × 60 bitmap filled with one colour, saved as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void uploadedApkIsUnpackedListedForReviewAndServed() throws Exception {
        final uploadapp screen = Robolectric.buildActivity(uploadapp.class).setup().get();
        waitUntil(() -> screen.typeTipText.getText().length() > 0);
        String picked = makePhoto("a.png", 0xFF0000FF).getPath();
        // The same path is passed twice, and the screen keeps a single photo.
        screen.showPhotos(new ArrayList<>(Arrays.asList(picked, picked)));
        assertEquals(1, screen.photos.size());
        screen.contentEdit.setText("简介");
        screen.typeEdit.setText("2");
        screen.priceEdit.setText("3");
        // An empty file as the APK makes the upload fail with a "操作失败" dialog, and the loading
        // dialog must be closed by then.
        screen.pathText.setText(tmp.newFile("broken.apk").getPath());
        screen.onclick_upload(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("操作失败"));
        assertFalse(screen.loadingDialog.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        screen.pathText.setText(makeApk().getPath());

        // With admin off, the valid APK is refused locally with a toast.
        session.setAdmin(false);
        screen.onclick_upload(null);
        assertEquals("apk文件已被修改，禁止上传", ShadowToast.getTextOfLatestToast());

        session.setAdmin(true);
        screen.onclick_upload(null);
        waitUntil(() -> server.store.findOne("apps", "PakName", "com.demo.up") != null);
        JSONObject app = server.store.findOne("apps", "PakName", "com.demo.up");
        assertEquals("上传演示", app.getString("Name"));
        assertEquals("2", app.getString("Type"));
        // A new upload waits for review (isPass false) and has no UpdateTime.
        assertFalse(app.getBoolean("isPass"));
        assertFalse(app.has("UpdateTime"));
        String photo = new JSONArray(app.getString("Photos")).getString(0);
        // The stored screenshot name ends in .jpeg although a PNG was picked.
        assertTrue(photo.endsWith(".jpeg"));

        HttpURLConnection icon = (HttpURLConnection) new URL(app.getString("Icon")).openConnection();
        assertEquals(200, icon.getResponseCode());
        // A screenshot's URL is derived from the icon URL by replacing "icon.png" with "img/" plus
        // the stored photo name; both must answer 200.
        URL shot = new URL(app.getString("Icon").replace("icon.png", "img/" + photo));
        assertEquals(200, ((HttpURLConnection) shot.openConnection()).getResponseCode());

        final checkApps review = Robolectric.buildActivity(checkApps.class).setup().get();
        waitUntil(() -> review.resInfos.size() == 1);
        assertEquals("上传演示", review.resInfos.get(0).Name);
        assertEquals("下载次数：0", ((android.widget.TextView) review.appAdapter.getView(0, null, null)
                .findViewById(R.id.item_resource_TextView_CreateSum)).getText().toString());
    }

    @Test
    public void reviewRowLackingAFieldKeepsTheListInStep() throws Exception {
        server.store.insert("apps", new JSONObject().put("Name", "待审").put("PakName", "com.demo.wait").put("Money", "0")
                .put("Size", "1KB").put("Icon", "").put("CreateTime", "2026-01-01 10:00:00").put("isPass", false));
        final checkApps review = Robolectric.buildActivity(checkApps.class).setup().get();
        waitUntil(() -> review.resInfos.size() == 1);
        // The handler for request 2049 is replaced by one returning a row with only an ID. The
        // previous handler returned by on is put back in finally, so later tests see the normal
        // reply.
        ReplacementServer.Handler waiting = server.on(2049, (req, reply) -> reply.put("result", true).put("Array", "[{\"ID\":\"1\"}]"));
        try {
            review.loadApps(review.refreshLayout, true);
            waitUntil(() -> review.resInfos.isEmpty());
        } finally {
            server.on(2049, waiting);
        }
        // Layout makes the ListView read the adapter's count, which must be 0 like the emptied
        // resInfos.
        review.appList.layout(0, 0, 480, 800);
        assertEquals(0, review.appList.getCount());
    }

    @Test
    public void appIsEditedReviewedAndDeleted() throws Exception {
        JSONObject app = server.store.insert("apps", new JSONObject().put("Name", "旧名").put("PakName", "com.demo.ed")
                .put("VersionName", "1").put("Money", "0").put("Size", "1KB").put("MD5", "x").put("Icon", "")
                .put("CreateTime", "2026-01-01 10:00:00").put("Type", "1").put("Content", "c")
                .put("Photos", "[\"p.jpeg\"]").put("isPass", false).put("Author", "root"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editApp.class).putExtra("ID", app.getString("ID"));
        final editApp screen = Robolectric.buildActivity(editApp.class, intent).setup().get();
        waitUntil(() -> screen.nameEdit.getText().toString().equals("旧名"));
        assertEquals(1, screen.photos.size());

        screen.nameEdit.setText("新名");
        screen.typeEdit.setText("4");
        screen.saveButton.performClick();
        // Saving updates the stored row in place, so name and type are read from the same object.
        waitUntil(() -> app.getString("Name").equals("新名"));
        assertEquals("4", app.getString("Type"));

        screen.checkStatusButton.performClick();
        waitUntil(() -> app.getBoolean("isPass"));
        // The button's label changes to the cancel-pass text once the app is passed.
        waitUntil(() -> screen.checkStatusButton.getText().toString().equals("取消审核通过"));

        screen.deleteApp();
        waitUntil(screen::isFinishing);
        assertEquals(0, server.store.table("apps").size());

        // The screen reopens on the deleted ID; clicking the review button must not throw.
        final editApp gone = Robolectric.buildActivity(editApp.class, intent).setup().get();
        waitUntil(() -> !gone.loadingDialog.isShowing());
        gone.checkStatusButton.performClick();
    }

    @Test
    public void balanceAndVipDaysChangeAndEmptyFieldsAreRefused() throws Exception {
        final changeMoney money = Robolectric.buildActivity(changeMoney.class).setup().get();
        money.accountEdit.setText("bob");
        // An empty amount is refused locally.
        money.changeButton.performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // The amount is stored as the string "66.5".
        money.moneyEdit.setText("66.5");
        money.changeButton.performClick();
        JSONObject bob = server.store.findOne("users", "Account", "bob");
        waitUntil(() -> bob.getString("Money").equals("66.5"));
        money.accountEdit.setText("nobody");
        money.changeButton.performClick();
        // An unknown account is refused by the server with a toast.
        waitUntil(() -> !money.progressDialog.isShowing() && "账户不存在".equals(ShadowToast.getTextOfLatestToast()));

        final changeVIP vip = Robolectric.buildActivity(changeVIP.class).setup().get();
        vip.daysInput.setText("30");
        vip.changeButton.performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        vip.accountInput.setText("bob");
        vip.changeButton.performClick();
        waitUntil(() -> !bob.getString("VIP").isEmpty());
        // bob's VIP starts empty, so 30 days gives today plus 30 days in yyyy-MM-dd.
        java.util.Calendar expected = java.util.Calendar.getInstance();
        expected.add(java.util.Calendar.DAY_OF_MONTH, 30);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(expected.getTime()), bob.getString("VIP"));
        vip.accountInput.setText("nobody");
        vip.changeButton.performClick();
        waitUntil(() -> !vip.loadingDialog.isShowing() && "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
