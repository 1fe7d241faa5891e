package update.xml;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.manager.farmer.activity.admin;

import app.util.AppPackageInfo;
import app.util.UserStore;

/**
 * "检查更新" of a build without an agent file: tells the installed version, and lets an admin
 * account go on to the admin menu.
 */
public class AdminLoginDialog {
    public AlertDialog dialog;

    public AdminLoginDialog(final Context context, boolean show) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("检查更新");
        builder.setMessage("当前版本 " + AppPackageInfo.getVersionName(context));
        builder.setPositiveButton("确定", null);
        if (new UserStore(context).isAdmin()) {
            builder.setNeutralButton("管理后台", (d, which) -> context.startActivity(new Intent(context, admin.class)));
        }
        dialog = builder.create();
        if (show) {
            dialog.show();
        }
    }
}
