/*
 * Builds a minimal APK in a temporary folder, holding only a binary manifest encoded by AxmlUtils.
 * It then checks what ApkInfo reads from that file, what ApkSignatureUtil returns before and after
 * signing with the JDK's keytool and jarsigner, and the intent installApk starts.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.manager.farmer.utils.ZipOutUtil;
import com.xml.printer.AxmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File makeApk(String name) throws Exception {
        // The manifest supplies the package name, version code and name, and a label and icon,
        // which the ApkInfo readers must return.
        byte[] manifest = AxmlUtils.encode("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.demo.tool\" android:versionCode=\"7\" android:versionName=\"2.1.7\">"
                + "<application android:label=\"演示工具\" android:icon=\"@android:drawable/sym_def_app_icon\"/>"
                + "</manifest>");
        File apk = tmp.newFile(name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(apk))) {
            // The zip holds only the manifest entry, with no code or resources.
            ZipOutUtil.writeEntry(zos, "AndroidManifest.xml", manifest);
        }
        return apk;
    }

    private void run(String... command) throws Exception {
        // Resolves the tool inside the running JDK's bin folder, so no PATH lookup is needed.
        command[0] = System.getProperty("java.home") + "/bin/" + command[0];
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a full pipe cannot stall the process. Errors are
        // merged into it so a failure message shows them.
        String output = new String(IOUtils.toByteArray(p.getInputStream()));
        assertEquals(output, 0, p.waitFor());
    }

    @Test
    public void signatureIsTheSignersCertificateAndEmptyWhenUnsigned() throws Exception {
        File apk = makeApk("signed.apk");
        // The file has no signature yet, so the result is empty.
        assertEquals("", ApkSignatureUtil.getApkSignature(apk.getPath()));
        File keystore = new File(tmp.getRoot(), "test.jks");
        // Creates an RSA 2048 key valid for one day under the alias "demo".
        run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret",
                "-alias", "demo", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=demo", "-validity", "1");
        run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "secret", apk.getPath(), "demo");
        // Loads the store to get the certificate jarsigner used. The expected signature is the hex
        // of its encoded form.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "secret".toCharArray());
        }
        assertEquals(ApkSignatureUtil.toHex(ks.getCertificate("demo").getEncoded()),
                ApkSignatureUtil.getApkSignature(apk.getPath()));
    }

    @Test
    public void readsLabelIconPackageAndVersionOfAnApkMadeHere() throws Exception {
        String path = makeApk("demo.apk").getPath();
        Context context = RuntimeEnvironment.getApplication();
        // The reads cover the manifest fields and the icon drawable.
        assertTrue(ApkInfo.isValidApk(context, path));
        assertEquals("com.demo.tool", ApkInfo.getApkPackageName(path));
        assertEquals("2.1.7", ApkInfo.getApkVersionName(path));
        assertEquals("演示工具", ApkInfo.loadLabel(path));
        assertNotNull(ApkInfo.loadIcon(path));

        // An empty file is no valid APK, and reading its label gives null.
        File broken = tmp.newFile("broken.apk");
        assertFalse(ApkInfo.isValidApk(context, broken.getPath()));
        assertNull(ApkInfo.loadLabel(broken.getPath()));
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "demo.apk");
        apk.getParentFile().mkdirs();
        // An empty file is enough, since only the started intent is checked.
        new FileOutputStream(apk).close();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ApkInfo.installApk(activity, apk.getPath());
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The intent must carry the package-archive MIME type and a content URI from the
        // FileProvider under its external root, not a file path.
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.banquan.bq8.fileProvider/external/demo.apk", intent.getData().toString());
    }
}
