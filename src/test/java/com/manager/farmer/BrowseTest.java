/*
 * Drives the browsing screens under Robolectric against the replacement server: the home tab's
 * paged list and banner, list pages that are shown first, the server's list rules, the resource
 * viewer with its photo pager and download counter, search with its history, the sharer ranking
 * and the in-app browser. Screens load through background requests, so each result is awaited with
 * waitUntil, which idles the main looper until its condition holds.
 */
package com.manager.farmer;

import static com.manager.farmer.LaunchTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.manager.farmer.activity.photo_view;
import com.manager.farmer.activity.res_viewer;
import com.manager.farmer.activity.search;
import com.manager.farmer.activity.search_result;
import com.manager.farmer.activity.sharers;
import com.manager.farmer.activity.webbrowser;
import com.manager.farmer.application.MyApplication;
import com.manager.farmer.bean.SearchInfo;
import com.manager.farmer.fragment.Home;
import com.manager.farmer.fragment.home.Pager1;
import com.manager.farmer.fragment.home.Pager2;
import com.manager.farmer.fragment.home.Pager3;
import com.manager.farmer.fragment.home.Pager4;
import com.manager.farmer.fragment.home.Pager5;
import com.pxyjioq.iiu.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import app.adapter.FragmentListAdapter;
import app.util.InfoPrefs;
import app.util.UserStore;
import replacement.server.ReplacementServer;

/** Home's lists, the viewers, search, sharers and the browser, each from its screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.ensureStarted();
        server.reset();
        // Requests need this token: the type 2010 request sent without it is refused.
        JSONObject user = new JSONObject().put("Account", "ann").put("Token", "tok").put("INVCode", "A1");
        server.store.insert("users", user);
        // Twelve apps get creation days 1 to 12, download counts 1 to 12 and two photo names each;
        // only app 12 is marked as not passed.
        for (int i = 1; i <= 12; i++) {
            server.store.insert("apps", new JSONObject().put("Name", "App " + i).put("PakName", "p.app" + i)
                    .put("VersionName", "1." + i).put("Money", "0").put("Size", "1 MB").put("MD5", "m" + i)
                    .put("Icon", "http://127.0.0.1/i.png").put("CreateTime", String.format("2026-01-%02d 10:00:00", i))
                    .put("CreateSum", i).put("Type", "1").put("Content", "intro " + i)
                    .put("Photos", "[\"a.jpeg\",\"b.jpeg\"]").put("isPass", i != 12));
        }
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        store.setToken("tok");
        // The admin flag set on the app side is what shows the viewer's edit button.
        store.setAdmin(true);
    }

    @Test
    public void homeListLoadsPagesAndBannerOpensBrowser() throws Exception {
        InfoPrefs.setBanners("[{\"ID\":\"1\",\"Title\":\"T\",\"Photo\":\"http://127.0.0.1/b.png\",\"Url\":\"http://127.0.0.1/page\"}]");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Home home = new Home();
        // commitNow attaches Home at once; idling the looper then lets its child pager fragments
        // attach.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ShadowLooper.idleMainLooper();
        // Home's first child fragment is the Pager1 list.
        Pager1 pager = (Pager1) host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        // The first page holds 10 rows led by App 11, because App 12 is unreviewed and App 11 is
        // the newest and most downloaded of the rest.
        waitUntil(() -> pager.resList.size() == 10);
        assertEquals("App 11", pager.resList.get(0).Name);
        // Loading with false appends the one remaining reviewed app, making 11 rows.
        pager.loadResList(pager.refreshLayout, false);
        waitUntil(() -> pager.resList.size() == 11);
        pager.loadResList(pager.refreshLayout, false);
        // A third load finds nothing left and only shows the no-more toast.
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        // The banner's first child is a ViewPager, measured and laid out by hand so its page views
        // exist and can be clicked.
        ViewPager banners = (ViewPager) pager.banner.getChildAt(0);
        banners.measure(480, 200);
        banners.layout(0, 0, 480, 200);
        banners.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(webbrowser.class.getName(), next.getComponent().getClassName());
        // A banner click opens webbrowser with the banner's Url in the url extra.
        assertEquals("http://127.0.0.1/page", next.getStringExtra("url"));
    }

    @Test
    public void bannerShowsAgainOnceBannersReturn() throws Exception {
        InfoPrefs.setBanners("[]");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Home()).commitNow();
        ShadowLooper.idleMainLooper();
        Pager1 pager = (Pager1) host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        waitUntil(() -> pager.banner.getVisibility() == View.GONE);
        // With no banners the banner hides; after banners return, a refresh load with true shows
        // it again.
        InfoPrefs.setBanners("[{\"ID\":\"1\",\"Title\":\"T\",\"Photo\":\"http://127.0.0.1/b.png\",\"Url\":\"\"}]");
        pager.loadResList(pager.refreshLayout, true);
        waitUntil(() -> pager.banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aListShownFirstLoadsOnceItsViewExists() throws Exception {
        // Each list page is hosted alone in the pager of a fresh activity, so it is the page shown
        // first, and it must still load once its view exists.
        Pager2 p2 = new Pager2();
        Pager3 p3 = new Pager3();
        Pager4 p4 = new Pager4();
        Pager5 p5 = new Pager5();
        for (Fragment page : new Fragment[] {p2, p3, p4, p5}) {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            ViewPager pager = new ViewPager(host);
            pager.setId(R.id.fragment_home_ViewPager);
            host.setContentView(pager);
            pager.setAdapter(new FragmentListAdapter(host.getSupportFragmentManager(), java.util.Arrays.asList(page)));
            ShadowLooper.idleMainLooper();
        }
        // Pager2 and Pager3 report through loaded, Pager4 and Pager5 through dataLoaded; all four
        // must turn true.
        waitUntil(() -> p2.loaded && p3.loaded && p4.dataLoaded && p5.dataLoaded);
    }

    @Test
    public void listsKeepTheirRules() throws Exception {
        server.store.insert("apps", new JSONObject().put("Name", "Game").put("Type", "2").put("CreateSum", 99)
                .put("CreateTime", "2025-01-01 10:00:00").put("isPass", true));
        // server.answer hands a request straight to the server and returns its reply; type 2035
        // lists only the Type 2 game.
        JSONArray games = new JSONArray(server.answer(new JSONObject().put("Type", 2035).put("Token", "tok").put("cuSize", 0), null).getString("Array"));
        assertEquals(1, games.length());
        // Type 2037 ranks by download count, so the game's 99 comes before App 11's 11, while App
        // 12 is unreviewed.
        JSONArray popular = new JSONArray(server.answer(new JSONObject().put("Type", 2037).put("Token", "tok").put("cuSize", 0), null).getString("Array"));
        assertEquals("Game", popular.getJSONObject(0).getString("Name"));
        assertEquals("App 11", popular.getJSONObject(1).getString("Name"));
        // Type 2010 without a Token gets the please-log-in message.
        assertEquals("请先登录", server.answer(new JSONObject().put("Type", 2010).put("cuSize", 0), null).getString("msg"));
    }

    @Test
    public void viewerShowsDetailOpensPhotosAndCountsDownloads() throws Exception {
        // server.host makes the app's URLs point at the local HTTP server.
        System.setProperty("server.host", server.httpAddress());
        // findOne returns the stored record itself, so the Url added here is served, and the
        // download count checked at the end is read from the same object.
        JSONObject app3 = server.store.findOne("apps", "Name", "App 3").put("Url", server.httpUrl("apk/p.app3/main.apk"));
        // The screenshots and the apk are written at the paths that the record's Photos and Url
        // name.
        new File(server.dataDir, "apk/p.app3/img").mkdirs();
        for (String name : new String[] {"a.jpeg", "b.jpeg"}) {
            java.nio.file.Files.write(new File(server.dataDir, "apk/p.app3/img/" + name).toPath(), new byte[] {1, 2, 3});
        }
        java.nio.file.Files.write(new File(server.dataDir, "apk/p.app3/main.apk").toPath(), new byte[] {4});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), res_viewer.class).putExtra("ID", app3.optString("ID")).putExtra("Name", "App 3");
        res_viewer viewer = Robolectric.buildActivity(res_viewer.class, intent).setup().get();
        // One thumbnail appears for each of the two Photos entries.
        waitUntil(() -> viewer.photosView.getChildCount() == 2);
        // The info text includes VersionName 1.3 and ends with the CreateTime.
        assertTrue(viewer.infoView.getText().toString().contains("1.3"));
        assertTrue(viewer.infoView.getText().toString().endsWith("更新时间：2026-01-03 10:00:00"));
        assertEquals("intro 3", viewer.contentView.getText().toString());
        // The edit button shows because setUp made the stored member an admin.
        assertEquals(View.VISIBLE, viewer.editButton.getVisibility());
        // Clicking the second thumbnail opens photo_view with every photo URL, built from
        // server.host, and with that index selected.
        viewer.photosView.getChildAt(1).performClick();
        Intent photos = shadowOf(viewer).getNextStartedActivity();
        ArrayList<String> urls = photos.getStringArrayListExtra("extra_photos");
        assertEquals("http://" + server.httpAddress() + "/apk/p.app3/img/b.jpeg", urls.get(1));

        photo_view pages = Robolectric.buildActivity(photo_view.class, photos).setup().get();
        assertEquals(2, pages.adapter.getCount());
        // Current item 1 is the clicked second thumbnail.
        assertEquals(1, pages.pager.getCurrentItem());
        // the save button shows once the screenshot has been downloaded
        waitUntil(() -> savedShown(pages.pager));

        ((java.net.HttpURLConnection) new java.net.URL(viewer.url).openConnection()).getResponseCode();
        // Requesting viewer.url once raises CreateSum from 3 to 4; getResponseCode makes the
        // request actually go out.
        assertEquals("4", app3.getString("CreateSum"));
    }

    /**
     * True once the save button of any page in the pager is visible.
     */
    private static boolean savedShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View save = pager.getChildAt(i).findViewById(R.id.item_image_load_Button1);
            if (save.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void searchSavesHistoryShowsResultsAndClears() throws Exception {
        search screen = Robolectric.buildActivity(search.class).setup().get();
        assertEquals(0, screen.historyAdapter.getCount());
        screen.searchInput.setText("app 1");
        screen.searchButton.performClick();
        // One search adds one history row, opens search_result with the typed text as key and
        // stores the row in the xUtils database.
        assertEquals(1, screen.historyAdapter.getCount());
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals("app 1", results.getStringExtra("key"));
        assertEquals(1, x.getDb(((MyApplication) screen.getApplication()).getDaoConfig()).findAll(SearchInfo.class).size());

        search_result list = Robolectric.buildActivity(search_result.class, results).setup().get();
        // App 1, App 10, App 11 (App 12 is not reviewed)
        waitUntil(() -> list.results.size() == 3);
        // The first row shows 11 downloads, which is App 11.
        assertEquals("下载次数：11", ((android.widget.TextView) list.resultAdapter.getView(0, null, null)
                .findViewById(R.id.item_resource_TextView_CreateSum)).getText().toString());
        // a further list adapter starts no more request threads
        long dispatchers = volleyDispatchers();
        // Building another ResourceAdapter must leave the count of Volley dispatcher threads
        // unchanged.
        new app.adapter.ResourceAdapter(list, new ArrayList<>());
        assertEquals(dispatchers, volleyDispatchers());

        // Clear-all empties both the adapter and the stored history, and findAll may then return
        // null instead of an empty list.
        screen.deleteAllView.performClick();
        screen.historyList.measure(480, 800);
        screen.historyList.layout(0, 0, 480, 800);
        assertEquals(0, screen.historyAdapter.getCount());
        java.util.List<SearchInfo> left = x.getDb(((MyApplication) screen.getApplication()).getDaoConfig()).findAll(SearchInfo.class);
        assertTrue(left == null || left.isEmpty());
    }

    static long volleyDispatchers() {
        // Counts the live threads that are Volley NetworkDispatchers, the worker threads a started
        // request queue runs.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void searchResultRowLackingAFieldKeepsTheListInStep() throws Exception {
        search_result list = Robolectric.buildActivity(search_result.class,
                new Intent(RuntimeEnvironment.getApplication(), search_result.class).putExtra("key", "app 1")).setup().get();
        waitUntil(() -> list.results.size() == 3);
        // server.on swaps the type 2031 handler and returns the old one, which the finally block
        // puts back; the new reply's only row holds just an ID.
        ReplacementServer.Handler search = server.on(2031, (req, reply) -> reply.put("result", true).put("Array", "[{\"ID\":\"1\"}]"));
        try {
            list.loadResults(list.refreshLayout, true);
            // The incomplete row leaves the results empty, not half filled.
            waitUntil(() -> list.results.isEmpty());
        } finally {
            server.on(2031, search);
        }
        list.resultList.layout(0, 0, 480, 800);
        // After layout the ListView shows no rows, so the list and its data stay in step.
        assertEquals(0, list.resultList.getCount());
    }

    @Test
    public void sharersRankByInvitedUsers() throws Exception {
        // The second member's code B2 invited two members and A1, the setUp member's code, invited
        // one; both sharers appear, the one with 2 first.
        server.store.insert("users", new JSONObject().put("Account", "bob").put("INVCode", "B2"));
        for (String code : new String[] {"B2", "B2", "A1"}) {
            server.store.insert("users", new JSONObject().put("Account", "u").put("InvitedBy", code));
        }
        sharers screen = Robolectric.buildActivity(sharers.class).setup().get();
        waitUntil(() -> screen.sharerList.size() == 2);
        assertEquals(2, screen.adapter.getCount());
        View first = screen.adapter.getView(0, null, screen.listView);
        // A sharer's score is the number of members whose InvitedBy equals that sharer's code.
        assertEquals("引流得分：2", ((android.widget.TextView) first.findViewById(R.id.item_share_expert_TextView_points)).getText().toString());
    }

    @Test
    public void browserLoadsPageAndFollowsHistoryAndMenu() throws Exception {
        String url = "file:///android_asset/page.html";
        webbrowser browser = Robolectric.buildActivity(webbrowser.class,
                new Intent(RuntimeEnvironment.getApplication(), webbrowser.class).putExtra("url", url)).setup().get();
        // The url extra is loaded unchanged.
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        // The page client answers a request for plus_logo.png with a response that carries data.
        assertNotNull(browser.pageClient.shouldInterceptRequest(browser.webView, "http://h/plus_logo.png").getData());
        browser.chromeClient.onReceivedTitle(browser.webView, "Page");
        // The page title becomes the action bar title.
        assertEquals("Page", browser.getSupportActionBar().getTitle().toString());

        shadowOf(browser.webView).setCanGoBack(true);
        // Back steps back in the web history when it can, instead of closing the screen.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        // Other keys leave the activity open.
        browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(!browser.isFinishing());
        // The copy menu item puts the current URL on the clipboard.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_web_copy));
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
