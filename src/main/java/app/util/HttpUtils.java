package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Small blocking HTTP helpers of the cloud upload (app.ixnofen, UploadDialog): call them off the
 * main thread. Headers are sent as given; a reply other than 2xx throws IOException.
 */
public class HttpUtils {

    public static String postForm(String url, Map<String, String> headers, Map<String, String> params, String encode) throws IOException {
        byte[] body = buildQueryString(params, encode).toString().getBytes(encode);
        HttpURLConnection con = open(url, headers);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
        OutputStream out = con.getOutputStream();
        out.write(body);
        out.close();
        return readStreamToString(con.getInputStream());
    }

    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        return readStreamToString(open(url, headers).getInputStream());
    }

    /** "k1=v1&k2=v2", each value URL-encoded in the given charset. */
    public static StringBuffer buildQueryString(Map<String, String> params, String encode) {
        StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encode));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return sb;
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readStreamToString(InputStream in) throws IOException {
        return new String(FileUtils.readStreamBytes(in), "UTF-8");
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10 * 1000);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) con.setRequestProperty(e.getKey(), e.getValue());
        }
        return con;
    }
}
