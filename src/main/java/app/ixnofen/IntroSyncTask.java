/*
 * Sets the description of a remote file with one form POST, sent from the constructor, so the
 * callback fires before the constructor returns. The request carries the stored cookies from
 * AccountSession. A JSON reply with zt equal to 1 calls onSuccess; any other value, a missing zt
 * or any exception calls onFailure.
 */
package app.ixnofen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class IntroSyncTask {
    public String fileId;
    public String desc;
    public IntroSyncListener callback;

    public IntroSyncTask(String fileId, String desc, IntroSyncListener callback) {
        this.fileId = fileId;
        this.desc = desc;
        this.callback = callback;
        submit();
    }

    public final void submit() {
        Map<String, String> headers = new HashMap<>();
        // Relies on the session cookies that LoginClient saved.
        headers.put("cookie", AccountSession.getCookieString());
        //构建请求体
        Map<String, String> params = new HashMap<>();
        params.put("task", "11");
        params.put("file_id", fileId);
        params.put("desc", desc);
        try {
            String result = HttpUtils.postForm("https://up.woozooo.com/doupload.php", headers, params, "UTF-8");
            JSONObject jsonObject = JSON.parseObject(result);
            System.out.println(jsonObject.toJSONString());
            if (jsonObject.getInteger("zt") == 1) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    public interface IntroSyncListener {
        void onSuccess();
        void onFailure();
    }
}
