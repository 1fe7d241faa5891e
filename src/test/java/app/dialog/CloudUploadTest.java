/*
 * Robolectric tests for the login, upload, message and loading dialogs. setUp starts a local
 * FileHost with one account, points the JVM's HTTPS proxy at it, and installs a socket factory
 * that trusts the certificate in FileHost's key store; tearDown reverses each of these steps.
 * Server replies arrive on other threads, so the tests poll with waitUntil, which also runs the
 * main looper so that posted UI work happens. The upload test packs a minimal APK whose manifest
 * is encoded with AxmlUtils.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.xml.printer.AxmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipOutputStream;
import java.io.FileOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ixnofen.AccountSession;
import app.ixnofen.DataStore;
import app.loading.LoadingDialog;
import com.manager.farmer.utils.ZipOutUtil;
import replacement.filehost.FileHost;

/** The cloud dialogs against the file-host stand-in, reached through the JVM's HTTPS proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    /**
     * TemporaryFolder removes the files each test creates once it ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileHost host;
    private SSLSocketFactory defaultFactory;
    private AppCompatActivity activity;
    private Provider conscrypt;

    @Before
    public void setUp() throws Exception {
        // the JVM's own TLS speaks to the stand-in; with Robolectric's Conscrypt first it cannot start
        conscrypt = Security.getProvider("Conscrypt");
        // The removed provider is kept so that tearDown can put it back.
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        // The port the server really uses is read back with port() for the proxy setting.
        host = new FileHost(0, "13800000000", "secret123");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(host.port()));
        // only this test trusts the stand-in's self-signed certificate
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(FileHost.KEYSTORE)) {
            ks.load(in, FileHost.KEYSTORE_PASSWORD.toCharArray());
        }
        // SunJSSE is named so that both factories come from the JVM's own provider, not from
        // whatever else is registered.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, tmf.getTrustManagers(), null);
        // The previous default is saved so that tearDown can restore it for later tests.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // setup() drives the activity through create, start and resume, so dialogs can attach to
        // it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // their static seeding ran once per JVM, in an earlier test's files dir
        AccountSession.initCookieFile();
        DataStore.initDataFile();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        host.close();
        // Inserting at position 1 restores the provider's precedence over the others.
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Polls for at most 20 seconds; the final assert names what was awaited if the condition
        // still fails.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling the main looper runs callbacks posted from network threads, such as toasts
            // and dialog dismissals.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private LoginDialog loginWith(String user, String password, boolean[] loggedIn) {
        // The one-element array acts as a flag that the callback lambda can set.
        LoginDialog login = new LoginDialog(activity, () -> loggedIn[0] = true);
        login.show();
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordAndRemembersTheAccount() throws Exception {
        boolean[] loggedIn = {false};
        // An empty password is refused before any request is made, so the toast can be checked at
        // once.
        loginWith("13800000000", "", loggedIn);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        LoginDialog wrong = loginWith("13800000000", "wrong", loggedIn);
        waitUntil("refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loggedIn[0]);
        // After a refusal the dialog stays open and the success callback never runs.
        assertTrue(wrong.dialog.isShowing());

        LoginDialog right = new LoginDialog(activity, () -> loggedIn[0] = true);
        right.show();
        right.usernameInput.setText("13800000000");
        right.passwordInput.setText("secret123");
        // Ticking "remember" makes a later dialog fill in the account, which the last block
        // checks.
        right.rememberCheck.setChecked(true);
        right.loginButton.performClick();
        waitUntil("logged in", () -> loggedIn[0]);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertFalse(right.dialog.isShowing());
        // The session cookie is set by the server's reply to the login.
        assertTrue(AccountSession.getCookieString().contains("phpdisk_info="));

        // A null callback is enough here, since only the prefilled fields are checked.
        LoginDialog again = new LoginDialog(activity, null);
        again.show();
        assertTrue(again.rememberCheck.isChecked());
        assertEquals("13800000000", again.usernameInput.getText().toString());
        assertEquals("secret123", again.passwordInput.getText().toString());
    }

    @Test
    public void uploadsAnApkSharesItsLinkAndSyncsIntroAndIcon() throws Exception {
        boolean[] loggedIn = {false};
        loginWith("13800000000", "secret123", loggedIn);
        waitUntil("logged in", () -> loggedIn[0]);

        File apk = tmp.newFile("demo.apk");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(apk))) {
            // The manifest gives the label and icon that the upload uses for the file name and the
            // icon sync.
            ZipOutUtil.writeEntry(zos, "AndroidManifest.xml", AxmlUtils.encode(
                    "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.demo.tool\">"
                    + "<application android:label=\"演示工具\" android:icon=\"@android:drawable/sym_def_app_icon\"/></manifest>"));
        }
        UploadDialog upload = new UploadDialog(activity, apk.getPath(), "一个演示工具");
        upload.show();
        upload.uploadButton.performClick();
        waitUntil("both syncs", () -> "介绍同步成功".equals(upload.introStatusView.getText().toString())
                && "图标同步成功".equals(upload.iconStatusView.getText().toString()));

        // The first upload is stored under key "1", named after the manifest's label.
        JSONObject file = host.files.get("1");
        assertEquals("演示工具.apk", file.getString("name"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), host.fileData.get("1"));
        assertEquals("一个演示工具", file.getString("desc"));
        assertTrue(host.icons.containsKey(file.getString("icon")));
        assertEquals(View.VISIBLE, upload.shareLayout.getVisibility());
        // The extracted icon is saved on external storage under the package name.
        assertTrue(new File(System.getenv("EXTERNAL_STORAGE") + "/DCIM/Banquan8/com.demo.tool.png").length() > 0);

        upload.shareQqView.performClick();
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        // The shared text is the description, a newline, then the link built from the file's f_id.
        assertEquals("一个演示工具\nhttps://up.woozooo.com/" + file.getString("f_id"), share.getStringExtra(Intent.EXTRA_TEXT));

        // A second click must not upload again, so the host still holds exactly one file.
        upload.uploadButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.files.size());
    }

    @Test
    public void messageDialogShowsTitleAndContentUntilOk() {
        MessageDialog message = new MessageDialog(activity);
        message.showMessage("提示", "上传完成");
        assertTrue(message.isShowing());
        assertEquals("提示", message.titleView.getText().toString());
        assertEquals("上传完成", message.contentView.getText().toString());
        message.okButton.performClick();
        assertFalse(message.isShowing());
    }

    @Test
    public void messageDialogIsAsWideAsTheScreen() {
        MessageDialog message = new MessageDialog(activity);
        // The dialog window's width is expected to equal the display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), message.getWindow().getAttributes().width);
    }

    @Test
    public void loadingSpinTurnsAQuarterInAQuarterSecond() {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        Animation spin = loading.loadingImage.getAnimation();
        // Initializing with 10 × 10 sizes lets the animation compute its transform.
        spin.initialize(10, 10, 10, 10);
        spin.setStartTime(0);
        Transformation t = new Transformation();
        // At 250 ms the test expects a quarter of 359 degrees, within 0.5 degrees.
        spin.getTransformation(250, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The rotation angle is recovered from the matrix as atan2 of skew Y over scale X.
        assertEquals(359 / 4f, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);
    }
}
