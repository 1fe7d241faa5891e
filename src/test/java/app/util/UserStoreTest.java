/*
 * Exercises UserStore under Robolectric. A refresh reads the member record from the replacement
 * server, stores its fields and sends a local broadcast. The storage directory gets its file
 * subfolder. The theme colour falls back to a default when the package's agent entry names none.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.manager.farmer.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    /** refreshUserInfo stores the member data of 2004 and then tells the screens (updateUserInfo). */
    @Test
    public void refreshSavesTheReplyAndBroadcasts() throws Exception {
        // reset runs before insert so that records left by earlier tests do not mix into the
        // reply.
        ReplacementServer server = ReplacementServer.ensureStarted();
        server.reset();
        server.store.insert("users", new JSONObject().put("Account", "bob").put("Token", "tok").put("Money", "12.5")
                .put("VIP", "2999-01-01").put("Point", 7).put("isAdmin", 1).put("isUploader", true).put("INVCode", "C0DE"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // The receiver is registered before the refresh starts so the update broadcast cannot
        // arrive unheard; it only records that the broadcast came.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { events.add("update"); }
        }, new IntentFilter("android.intent.action.updateUserInfo"));
        UserStore store = new UserStore(activity);
        // The token set here is the one stored with the inserted member.
        store.setToken("tok");
        store.refreshUserInfo(false, null);
        // The refresh answers asynchronously, so the getters are read only after the update
        // broadcast has arrived.
        ApiRequestTest.waitFor(events, "update");
        assertEquals("12.5", store.getMoney());
        assertEquals("2999-01-01", store.getVip());
        assertEquals(7, store.getPoint());
        assertEquals("C0DE", store.getCode());
        // isVipValid holds because the VIP date lies far ahead; isAdmin accepts the number 1 and
        // isUploader the boolean true.
        assertTrue(store.isAdmin() && store.isUploader() && store.isVipValid());
    }

    /** getStorageDir makes its "file" folder inside the storage dir. */
    @Test
    public void storageDirHoldsItsFileFolder() {
        File dir = new UserStore(RuntimeEnvironment.getApplication()).getStorageDir();
        assertTrue(new File(dir, "file").isDirectory());
    }

    /** An agent build whose agent entry gives no colour keeps the default theme colour. */
    @Test
    public void agentWithoutAColourKeepsTheDefault() throws Exception {
        // The temporary zip carries one entry, agent, holding an empty JSON object.
        final File apk = File.createTempFile("agent", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("agent"));
            zip.write("{}".getBytes());
        }
        // getThemeColor finds the package file through MyApplication's static appContext, so that
        // context is replaced by one whose getPackageResourcePath returns the temporary zip.
        ReflectionHelpers.setStaticField(MyApplication.class, "appContext", new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public String getPackageResourcePath() { return apk.getPath(); }
        });
        // 0xFF00A2E9 is the opaque default colour expected when the entry has no colour field.
        assertEquals(0xFF00A2E9, UserStore.getThemeColor());
        apk.delete();
    }
}
