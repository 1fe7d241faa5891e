/*
 * Logs in with a username and password by posting a form, synchronously from the constructor, and
 * records the session for the other tasks. On a 200 reply it copies each Set-Cookie into
 * AccountSession, then parses the JSON body. A zt of 1 stores the returned id in DataStore and
 * calls onSuccess; any other value, a non-200 status or an exception calls onFailure.
 */
package app.ixnofen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.util.HttpUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoginClient {
    public String username;
    public String password;
    public LoginCallback callback;

    public LoginClient(String username, String password,LoginCallback callback) {
        this.username = username;
        this.password = password;
        this.callback = callback;
        login();
    }

    public final void login() {
        Map<String, String> params = new HashMap<>();
        params.put("task", "3");
        params.put("uid",username);
        params.put("pwd",password);
        // task, uid and pwd go out as a URL-encoded form body; Content-Length below is this byte
        // count, so the body is built first.
        StringBuffer sb = HttpUtils.buildQueryString(params,"UTF-8");
        byte[] postData = sb.toString().getBytes();
        try {
            URL url = new URL("https://up.woozooo.com/mlogin.php");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3 * 1000);//超时
            urlConnection.setDoInput(true);//允许输入流，即允许下载
            urlConnection.setDoOutput(true);//允许输出流，即允许上传
            urlConnection.setRequestMethod("POST"); //使用 POST 方法
            urlConnection.setUseCaches(false); //不使用缓存
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            urlConnection.getOutputStream().write(postData);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                //读取Cookie数据
                int i = 1;
                while (true) {
                    String key = urlConnection.getHeaderFieldKey(i);
                    if (key == null) break;
                    if (key.equalsIgnoreCase("set-cookie")) {
                        // Keeps "name=value" before the first ';', then splits it at the first
                        // '=': "sid=abc; path=/" stores sid as abc, and "t=a==" stores t as a==.
                        String cookie = urlConnection.getHeaderField(i).split(";")[0];
                        AccountSession.saveCookie(cookie.split("=", 2)[0],cookie.split("=", 2)[1]);
                    }
                    i++;
                }
                //解析Json
                String response = HttpUtils.readStreamToString(urlConnection.getInputStream());
                JSONObject jsonObject = JSON.parseObject(response);
                System.out.println(jsonObject.toJSONString());
                // A missing zt makes the unboxing throw, which the catch turns into onFailure;
                // cookies are already saved by this point, even when the login fails.
                if (jsonObject.getInteger("zt")==1) {
                    // This id becomes the ylogin cookie in IconSyncTask.
                    DataStore.saveData("id",jsonObject.getString("id"));
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }



    public interface LoginCallback {
        void onSuccess();
        void onFailure();
    }

}
