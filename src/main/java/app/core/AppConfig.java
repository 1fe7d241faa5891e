package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Proxy;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONObject;

import app.callback.ResponseCallback;

public class AppConfig {
    public Context context;


    public AppConfig(Context context) {
        this.context = context;
        checkFirstRun();
    }

    public void incrementLaunchSum() {
        int launchSum = ConfigStore.getInt(context, "conf", "LaunchSum") + 1;
        ConfigStore.putInt(context, "conf", "LaunchSum", launchSum);
    }

    public void incrementShareSum() {
        int shareSum = ConfigStore.getInt(context, "conf", "share_sum") + 1;
        ConfigStore.putInt(context, "conf", "share_sum", shareSum);
    }

    public int getLaunchSum() {
        return ConfigStore.getInt(context, "conf", "LaunchSum");
    }

    public int getMode1NowTime() {
        return ConfigStore.getInt(context, "conf", "Mode1NowTime");
    }

    public int getMode3NowTime() {
        return ConfigStore.getInt(context, "conf", "Mode3NowTime");
    }

    public int getShareSum() {
        return ConfigStore.getInt(context, "conf", "share_sum");
    }

    public String getTime() {
        return ConfigStore.getString(context, "conf", "time");
    }

    public String getDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    public boolean checkFirstRun() {
        File file = new File(context.getFilesDir() + "/FirstRun");
        if (file.exists()) {
            return false;
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    // 检测VPN是否开启
    public boolean isVpnUsed2() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) continue;

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isProxySet() {
        String host;
        int port;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            port = Integer.parseInt(portStr != null ? portStr : "-1");
        } else {
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }
        return !(org.apache.commons.lang3.StringUtils.isEmpty(host) || (port == -1));
    }

    public void setMode1NowTime(int time) {
        ConfigStore.putInt(context, "conf", "Mode1NowTime", time);
    }

    public void setMode3NowTime(int time) {
        ConfigStore.putInt(context, "conf", "Mode3NowTime", time);
    }


    public boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void sendReport(final int Type) {
        JSONObject json = new JSONObject();
        try {
            json.put("Type", Type);
            json.put("Token", AssetReader.readAssetText(context, "assets_token.txt"));
            json.put("PakName", context.getPackageName());

            new ServerRequest(context, json, new ResponseCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(String s) {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
        }


    }

    public void sendAddReport(int AddType) {

        try {
            JSONObject json = new JSONObject();
            json.put("Type", 6666666);
            json.put("Token", AssetReader.readAssetText(context, "assets_token.txt"));
            json.put("PakName", context.getPackageName());
            json.put("AddType", AddType);

            new ServerRequest(context, json, new ResponseCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(String s) {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
        }


    }

    public static String readServer(Context context) {
        return AssetReader.readAssetText(context, "server.txt");
    }


    public void setTime(String time) {
        ConfigStore.putString(context, "conf", "time", time);
    }

    public static String getKey() {
        return "ASSET_KEY_PLACEHOLDER";
    }

    public static int getPort() {
        return 6666;
    }
}
