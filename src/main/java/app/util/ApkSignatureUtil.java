/*
 * Computes a hex fingerprint of an archive's signing certificate from every non-directory entry
 * outside META-INF, and requires all such entries to carry the same certificate set. The first
 * entry's certificates are the reference. The result is the hex form of that set's first
 * certificate, null when an entry's set differs, or an empty string when any exception occurs,
 * including when no qualifying entry was seen.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkSignatureUtil {

    /**
     * @param archiveFilePath path
     */
    public static String getApkSignature(String archiveFilePath) {
        String apkSignature = "";

        try {
            JarFile jarFile = new JarFile(archiveFilePath);
            byte[] readBuffer = new byte[8192];
            Certificate[] certs = null;
            for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
                JarEntry je = entries.nextElement();
                if (je.isDirectory())
                    continue;
                if (je.getName().startsWith(("META-INF/")))
                    continue;
                // One readBuffer is passed to every entry read, so no new buffer is allocated per
                // entry.
                Certificate[] localCerts = getEntryCertificates(jarFile, je, readBuffer);
                if (certs == null) {
                    certs = localCerts;
                } else {
                    for (int i = 0; i < certs.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < localCerts.length; j++) {
                            if (certs[i] != null && certs[i].equals(localCerts[j])) {
                                found = true;
                                break;
                            }
                        }
                        // An entry fails when any reference certificate is missing from its set or
                        // when the set sizes differ. For example, reference {A} against {A, B}
                        // makes the method return null.
                        if (!found || certs.length != localCerts.length) {
                            jarFile.close();
                            return null;
                        }
                    }
                }
            }
            apkSignature = toHex(certs[0].getEncoded());
        } catch (Exception e) {
            apkSignature = "";
        }
        return apkSignature;
    }

    public static Certificate[] getEntryCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        Certificate[] certs = null;
        try {
            InputStream is = jarFile.getInputStream(je);
            // JarEntry.getCertificates only returns signers after the entry stream has been read
            // to its end, so the bytes are read and discarded here; an IOException leaves certs
            // null.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            if (je != null) {
                certs = je.getCertificates();
            }
        } catch (IOException ex) {
        }
        return certs;
    }

    public static String toHex(byte[] b) {
        int size = b.length;
        char[] d = new char[size * 2];
        int r;
        int q;
        for (int i = 0; i < size; i++) {
            // Masking with 0xF drops the sign extension of the shift: for byte 0xAB (-85) the high
            // nibble is 10, giving 'a', and the low nibble is 11, giving 'b'.
            r = (b[i] >> 4) & 0xF;
            q = i * 2;
            d[q] = (char) (r >= 10 ? 'a' + (r - 10) : '0' + r);
            r = b[i] & 0xF;
            q++;
            d[q] = (char) (r >= 10 ? 'a' + (r - 10) : '0' + r);
        }
        return new String(d);
    }
}
