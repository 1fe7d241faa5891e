/*
 * Uploads a local PNG file as the icon of a remote file and then applies it, doing all network
 * work synchronously inside the constructor. The constructor first asks the server about the file;
 * a zt of 2 calls onExists, otherwise the returned text becomes iconName and prepareUpload runs.
 * prepareUpload stores three cookies and fetches upload parameters into preBean; uploadImage posts
 * a multipart form with those parameters and the file bytes; setIcon then asks the server to use
 * iconName.png. Session cookies from LoginClient and the id in DataStore must already be saved,
 * and any exception on the way ends in onFailure.
 */
package app.ixnofen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.manager.farmer.ixnofen.bean.ImgPreBean;

import app.util.HttpUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IconSyncTask {

    public String fileId;
    public String filePath;
    /**
     * Set from the constructor's reply. Both the upload key and the img parameter in setIcon are
     * this value plus ".png", so they name the same object.
     */
    public String iconName;
    public IconSyncListener callback;
    /**
     * Filled by prepareUpload and read by uploadImage, so uploadImage only works after
     * prepareUpload has parsed it.
     */
    public ImgPreBean preBean;
    public File file;

    public IconSyncTask(String fileId, String filePath, IconSyncListener callback) {
        this.fileId = fileId;
        this.filePath = filePath;
        this.file = new File(this.filePath);
        this.callback = callback;
        //1.请求图标文件信息

        Map<String, String> headers = new HashMap<>();
        // The header comes from the cookie jar as it stands before prepareUpload adds its own
        // cookies.
        headers.put("cookie", AccountSession.getCookieString());
        //构建请求体
        Map<String, String> params = new HashMap<>();
        params.put("task", "41");
        params.put("file_id", fileId);
        try {
            String result = HttpUtils.postForm("https://pc.woozooo.com/doupload.php", headers, params, "UTF-8");
            JSONObject jsonObject = JSON.parseObject(result);
            // getInteger gives an Integer; a reply without zt makes this comparison throw, which
            // the catch below turns into onFailure.
            if (jsonObject.getInteger("zt") == 2) {
                //重复上传
                callback.onExists();
            } else {
                iconName = jsonObject.getString("text");
                // Exceptions from prepareUpload, and from the methods it calls, land in the same
                // catch.
                prepareUpload();
            }
        } catch (Exception e) {
            callback.onFailure();
        }

    }

    //准备上传图标
    public final void prepareUpload() throws IOException {
        // These cookies are saved before the header below is built from the jar, so the get.php
        // request carries them; ylogin is the id that LoginClient stored.
        AccountSession.saveCookie("folder_id_c", "-1");
        AccountSession.saveCookie("ylogin", DataStore.getData("id"));
        AccountSession.saveCookie("file_id_ico", iconName);
        //获得预上传参数
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", AccountSession.getCookieString());
        String result = HttpUtils.httpGet("https://pc.woozooo.com/upimg/php/get.php?type=2", headers);
        // The reply is parsed straight into ImgPreBean, whose policy, access id, callback and
        // signature values feed the multipart form.
        preBean = JSON.parseObject(result, ImgPreBean.class);
        // A null policy ends the flow in onFailure.
        if (preBean == null) {
            callback.onFailure();
            return;
        }
        System.out.println(result);
        result = iconName + randomDigits(2);
        System.out.println(result);
        // A failed upload ends in onFailure; otherwise the result of setIcon reaches the callback.
        if (uploadImage() == null) {
            callback.onFailure();
            return;
        }
        setIcon();

    }

    //设置图标
    public final void setIcon() throws IOException {
        // Saved again so the cookie header at the end of this method carries them even when
        // setIcon is called without prepareUpload.
        AccountSession.saveCookie("folder_id_c", "-1");
        AccountSession.saveCookie("ylogin", DataStore.getData("id"));
        AccountSession.saveCookie("file_id_ico", iconName);
        //提交更新图标请求
        Map<String, String> params = new HashMap<>();
        params.put("task", "38");
        params.put("img", iconName + ".png");
        params.put("type", "2");
        // The body bytes are built before the headers because Content-Length must equal their
        // count.
        byte[] postData = HttpUtils.buildQueryString(params, "UTF-8").toString().getBytes("UTF-8");
        URL url = new URL("https://pc.woozooo.com/doupload.php");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Host", "pc.woozooo.com");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Content-Length", "" + postData.length);
        connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.135 Safari/537.36");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Origin", "https://pc.woozooo.com");
        connection.setRequestProperty("Sec-Fetch-Site", "same-origin");
        connection.setRequestProperty("Sec-Fetch-Mode", "cors");
        connection.setRequestProperty("Sec-Fetch-Dest", "empty");
        connection.setRequestProperty("Referer", "https://pc.woozooo.com/mydisk.php?item=files&action=index&u=100001");
        connection.setRequestProperty("Accept-Language", "zh-CN,zh-TW;q=0.9,zh;q=0.8,en-US;q=0.7,en;q=0.6");
        connection.setRequestProperty("Cookie", AccountSession.getCookieString());
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.connect();
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(postData);
        // The body is written in full and closed before getResponseCode reads the reply.
        outputStream.close();
        //判断结果
        if (connection.getResponseCode() == 200) {
            String result = HttpUtils.readStreamToString(connection.getInputStream());
            if (JSON.parseObject(result).getInteger("zt") == 1) {
                System.out.println("图标上传成功");
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } else {
            System.out.println("设置图标失败");
            callback.onFailure();
        }
    }

    private final static String LINE_END = "\r\n";
    private final static String TWO_DASH = "--";
    /**
     * This token is written into the body text and then swapped by uploadImage, so the delimiters
     * sent match the boundary in the Content-Type header.
     */
    private final static String BOUNDARY = "----WebKitFormBoundarypn4RnbdhWlqBINFn";

    //构造图片上传所需要的参数并上传图片
    public final String uploadImage() throws IOException {
        URL url = new URL("https://imgup.woozooo.com/");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Host", "imgup.woozooo.com");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.135 Safari/537.36");
        // Each body delimiter is "--" followed by this boundary, which the replace at the end of
        // the header text ensures.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----" + "WeeTutUullEurjidinL4iqAI6IXtVLyhMo");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Origin", "https://pc.woozooo.com");
        connection.setRequestProperty("Sec-Fetch-Site", "same-site");
        connection.setRequestProperty("Sec-Fetch-Mode", "cors");
        connection.setRequestProperty("Sec-Fetch-Dest", "empty");
        connection.setRequestProperty("Referer", "https://pc.woozooo.com/mydisk.php?item=files&action=index&u=100001");
        connection.setRequestProperty("Accept-Language", "zh-CN,zh-TW;q=0.9,zh;q=0.8,en-US;q=0.7,en;q=0.6");
        connection.setDoOutput(true);
        //允许输入流
        connection.setDoInput(true);
        connection.connect();
        DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
        //写入分割数据和图片信息
        StringBuffer sb = new StringBuffer();
        // Parts go out in this order with the file last, because its bytes are streamed after the
        // text and then closed by the suffix.
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //name
        sb.append("Content-Disposition: form-data; name=\"name\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(file.getName() + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //key
        sb.append("Content-Disposition: form-data; name=\"key\"" + LINE_END);
        sb.append(LINE_END);
        // The stored object name; it must match the img value that setIcon sends.
        sb.append(iconName + ".png" + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //policy
        sb.append("Content-Disposition: form-data; name=\"policy\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(preBean.getPolicy() + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //OSSAccessKeyId
        sb.append("Content-Disposition: form-data; name=\"OSSAccessKeyId\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(preBean.getAccessid() + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //success_action_status
        sb.append("Content-Disposition: form-data; name=\"success_action_status\"" + LINE_END);
        sb.append(LINE_END);
        sb.append("200" + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //callback
        sb.append("Content-Disposition: form-data; name=\"callback\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(preBean.getCallback() + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //signature
        sb.append("Content-Disposition: form-data; name=\"signature\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(preBean.getSignature() + LINE_END);
        sb.append(TWO_DASH + BOUNDARY + LINE_END);
        //file
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
        sb.append("Content-Type: image/png" + LINE_END);
        sb.append(LINE_END);
        // Swapping the token makes each "--" + BOUNDARY line equal "--" plus the Content-Type
        // boundary.
        String dataString = sb.toString().replace("WebKitFormBoundarypn4RnbdhWlqBINFn", "WeeTutUullEurjidinL4iqAI6IXtVLyhMo");
        // The closing delimiter is a line break, "--", the boundary and "--", which ends the file
        // part and the form.
        String suffix = ("\r\n" + "------" + "WebKitFormBoundarypn4RnbdhWlqBINFn" + "--").replace("WebKitFormBoundarypn4RnbdhWlqBINFn", "WeeTutUullEurjidinL4iqAI6IXtVLyhMo");
        ds.writeBytes(dataString);
        FileInputStream fStream = new FileInputStream(filePath);
        // Copies the file 2048 bytes at a time until read returns -1; the last chunk writes only
        // the bytes actually read.
        byte[] buffer = new byte[2048];
        int length = 0;
        while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
        }
        fStream.close();
        ds.writeBytes(suffix);
        ds.close();
        // Returns the body on 200 and null otherwise; prepareUpload checks only for null, not the
        // body's contents.
        if (connection.getResponseCode() == 200) {
            return HttpUtils.readStreamToString(connection.getInputStream());
        } else {
            return null;
        }
    }

    //随机生成指定数量的数字
    public static String randomDigits(int digits) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }





    /**
     * onExists is called only by the constructor, when the first reply has zt equal to 2.
     */
    public interface IconSyncListener {
        void onSuccess();
        void onFailure();
        void onExists();
    }
}
