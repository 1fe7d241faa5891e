/*
 * Checks the jobs of MainActivity's Mine tab against the replacement server: refreshing the
 * header, signing in, buying VIP days with points, the group and share intents, logout, menu
 * navigation, the update check and the role-dependent exit entry. setUp stores one member with
 * token, 3 money and 250 points, marks the same token and account as logged in on the app side,
 * then waits until the header shows 3元, so each test starts with loaded user data. Tests edit the
 * stored record in place and then refresh, because the server answers from that live object.
 */
package com.manager.farmer;

import static com.manager.farmer.LaunchTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.manager.farmer.activity.MainActivity;
import com.manager.farmer.fragment.Mine;
import com.pxyjioq.iiu.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.FragmentListAdapter;
import app.util.TodayUtil;
import app.util.UserStore;
import replacement.server.ReplacementServer;

/** The Mine tab's jobs against the replacement server, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private ReplacementServer server;
    private JSONObject user;
    private MainActivity main;
    private Mine mine;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.ensureStarted();
        server.reset();
        user = server.store.insert("users", new JSONObject().put("Account", "bob").put("Pass", "pw").put("Token", "tok")
                .put("Email", "").put("Money", "3").put("VIP", "").put("Point", 250).put("INVCode", "B0B"));
        UserStore store = new UserStore(Robolectric.buildActivity(android.app.Activity.class).get());
        store.setToken("tok");
        store.setAccount("bob");
        store.setLoggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mine is item 2 of the main ViewPager's adapter.
        mine = (Mine) ((FragmentListAdapter) main.viewPager.getAdapter()).getItem(2);
        // Waiting for the money text makes sure the first user-info reply has been applied.
        waitUntil(() -> "3元".equals(mine.moneyText.getText().toString()));
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /**
     * Waits until some activity start has been recorded, then consumes it; used where the start
     * follows an asynchronous reply.
     */
    private Intent waitStarted() throws Exception {
        waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return nextStarted();
    }

    @Test
    public void pullToRefreshRedrawsTheHeader() throws Exception {
        // The record is changed in place, and the pull to refresh reloads it.
        user.put("Money", "99").put("VIP", "2999-01-01").put("NickName", "Bobby");
        mine.refreshLayout.autoRefresh();
        waitUntil(() -> "99元".equals(mine.moneyText.getText().toString()));
        assertEquals("2999-01-01", mine.vipText.getText().toString());
        assertEquals("Bobby", mine.nickText.getText().toString());
        // The refresh indicator must stop once the reply is shown.
        waitUntil(() -> !mine.refreshLayout.isRefreshing());
    }

    @Test
    public void aClosedMainScreenNoLongerRedrawsItsHeader() throws Exception {
        // A second MainActivity is opened and then destroyed; the later refresh updates the live
        // Mine, while the destroyed one keeps 3元.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Mine old = (Mine) ((FragmentListAdapter) closed.get().viewPager.getAdapter()).getItem(2);
        waitUntil(() -> "3元".equals(old.moneyText.getText().toString()));
        closed.pause().stop().destroy();
        user.put("Money", "42");
        mine.userInfo.refreshUserInfo(false, null);
        waitUntil(() -> "42元".equals(mine.moneyText.getText().toString()));
        assertEquals("3元", old.moneyText.getText().toString());
    }

    @Test
    public void signInOncePerDay() throws Exception {
        mine.signButton.performClick();
        waitUntil(() -> "已签到".equals(mine.signButton.getText().toString()));
        // Signing in stores today's date in SignDay and adds 10 points, 250 becoming 260.
        assertEquals(TodayUtil.today(), user.getString("SignDay"));
        assertEquals("260", ((TextView) main.findViewById(R.id.fragment_mine_point)).getText().toString());
        // Zero days is refused locally with the minimum-one-day toast.
        mine.exchangeVip(0);
        assertEquals("最少只能兑换1天VIP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsBuyVipDays() throws Exception {
        mine.usePointMenu.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_use_point_Button_start) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 250 points allow at most 2 days, which fits 100 points a day rounded down.
        assertEquals("你现在有250积分,最多可兑换2天VIP", ((TextView) dialog.findViewById(R.id.dialog_use_point_TextView_hasPoint)).getText().toString());
        dialog.findViewById(R.id.dialog_use_point_Button_start).performClick();
        // An empty day field is refused with a toast, checked without waiting.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_use_point_EditText_day)).setText("2");
        dialog.findViewById(R.id.dialog_use_point_Button_start).performClick();
        waitUntil(() -> "2".equals(mine.daysText.getText().toString()));
        // Buying 2 days leaves 50 of the 250 points.
        assertEquals(50, user.getInt("Point"));
    }

    @Test
    public void joinTheGroupOpensQqWithTheServersKey() throws Exception {
        // The GroupKey from the server store reaches the opened URI URL-encoded, k=KEY42 appearing
        // as k%3DKEY42.
        server.store.set("GroupKey", "KEY42");
        mine.joinGroupMenu.performClick();
        assertTrue(waitStarted().getData().toString().endsWith("k%3DKEY42"));
    }

    @Test
    public void shareSendsTheInviteText() throws Exception {
        // In ShareText, # becomes a newline and %code% the member's invite code.
        server.store.set("ShareText", "来吧#邀请码%code%");
        mine.shareMenu.performClick();
        assertEquals("来吧\n邀请码B0B", waitStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        mine.logoutMenu.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming opens the login activity, finishes MainActivity and clears the logged-in
        // flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("com.manager.farmer.activity.login", nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(!new UserStore(main).isLoggedIn());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // Menus and the simple names of the activities they open are paired by index.
        String[] screens = {"Stats", "activecard", "VIP", "bought", "changePass"};
        android.view.View[] menus = {mine.statsMenu, mine.moneyMenu, mine.vipMenu, mine.boughtMenu, mine.changePassMenu};
        for (int i = 0; i < menus.length; i++) {
            menus[i].performClick();
            assertEquals("com.manager.farmer.activity." + screens[i], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void checkUpdateTellsTheVersionAndLetsAnAdminIn() throws Exception {
        user.put("isAdmin", 1);
        // With the member an admin, the dialog's neutral button leads to the admin activity.
        new UserStore(main).setAdmin(true);
        mine.checkUpdateMenu.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog reports the current version name.
        assertEquals("当前版本 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("com.manager.farmer.activity.admin", nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitLeadsByRole() throws Exception {
        // With no role set, exit sends the user to the home screen.
        mine.exitMenu.performClick();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // Role flags accumulate: the second step has isAdmin and isAgent set and exit opens
        // control, the third has all three and opens uploadapp, so uploader wins over agent and
        // agent over admin.
        String[] roles = {"isAdmin", "admin", "isAgent", "control", "isUploader", "uploadapp"};
        for (int i = 0; i < roles.length; i += 2) {
            // isAdmin is stored as the number 1, the other flags as true.
            user.put(roles[i], i == 0 ? (Object) 1 : (Object) true);
            mine.userInfo.refreshUserInfo(false, null);
            final String flag = roles[i];
            // Waits until the refreshed role reaches UserStore before clicking.
            waitUntil(() -> flag.equals("isAdmin") ? mine.userInfo.isAdmin() : flag.equals("isAgent") ? mine.userInfo.isAgent() : mine.userInfo.isUploader());
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            mine.exitMenu.performClick();
            assertEquals("com.manager.farmer.activity." + roles[i + 1], nextStarted().getComponent().getClassName());
        }
        // With the uploader role, the exit entry's label becomes the upload-app text.
        assertEquals("上传应用", mine.exitMenu.getText().toString());
    }
}
