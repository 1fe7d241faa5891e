/*
 * Builds a top-aligned dialog sized to the full screen, with a transparent background and 0.9
 * window alpha, from a layout holding a title, a content text and an OK button. showMessage fills
 * both texts, shows the dialog and makes OK dismiss it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.apkmanager.client.R;

public class MessageDialog extends Dialog {

    public Context context;

    public TextView titleView;
    public TextView contentView;
    public Button okButton;
    public MessageDialog(@NonNull Context context) {
        super(context);
        this.context=context;
        //得到屏幕的宽高，
        Display display = ((Activity) (this.context)).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        View dialogView = View.inflate(context,R.layout.view_dialog,null);
        titleView = dialogView.findViewById(R.id.view_dialog_TextView_title);
        contentView =dialogView.findViewById(R.id.view_dialog_TextView_content);
        okButton =  dialogView.findViewById(R.id.view_dialog_Button_ok);
        setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
        setCancelable(true);
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //取得这个dialog的属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置dialog的宽高
        lp.height = height;
        lp.width = width;
        lp.gravity=Gravity.TOP;
        // Alpha 0.9 makes the whole window, content included, 90% opaque.
        lp.alpha=0.9f; // 设置透明度

        //将属性设置给dialog
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Applying lp at the end puts the screen-sized width and height and the alpha onto the
        // window.
        getWindow().setAttributes(lp);
    }

    /**
     * Can be called repeatedly; each call replaces both texts and sets the OK listener again
     * before returning.
     */
    public void showMessage(String title,String content){
        titleView.setText(title);
        contentView.setText(content);
        this.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });

    }

}
