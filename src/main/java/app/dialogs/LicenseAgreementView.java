/*
 * Supplies the agreement row used by the pop-up layouts: a checkbox whose state is stored through
 * ConfigStore, next to a text that fetches the agreement when tapped. createAgreementRow builds
 * the row and calls makeClickableSuffix to style and wire the text. A tap runs requestLicense,
 * which hands a JSON request to ServerRequest, then passes the returned text to AlertHelper or
 * shows a toast.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.core.ConfigStore;
import app.util.AlertHelper;
import app.core.ServerRequest;
import app.core.ToastUtil;

import org.json.JSONObject;

public class LicenseAgreementView {
    public Context context;
    public LicenseAgreementView(Context context) {
        this.context = context;
    }

    /**
     * The span covers the last clickableMessage.length() chars, so clickableMessage must be a
     * suffix of message. If it is longer, the start index goes negative and setSpan throws.
     * Example: a 14-char message with a 10-char suffix gives a span of 4..14.
     */
    public void makeClickableSuffix(TextView textView,String message,String clickableMessage) {
        SpannableString spannableString = new SpannableString(message);

        // The span's onClick is empty and no movement method is set, so the span only draws the
        // suffix in link style; the listener on the whole view handles taps, so touching anywhere
        // in the text starts the request.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {}
        }, message.length()-clickableMessage.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLicense();
            }
        });
    }



    public View createAgreementRow(){
        LinearLayout license = new LinearLayout(context);
        license.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));
        license.setOrientation(LinearLayout.HORIZONTAL);
        license.setGravity(Gravity.CENTER);
            CheckBox licenseCheckBox = new CheckBox(context);
            licenseCheckBox.setTag("CheckBox_license");
            licenseCheckBox.setBackgroundColor(Color.WHITE);
            // The saved flag is applied before the listener is attached, so restoring it writes
            // nothing back; every later toggle stores the new state under the same file and key.
            licenseCheckBox.setChecked(ConfigStore.getBoolean(context,"conf","licensed"));
            licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ConfigStore.putBoolean(context, "conf","licensed" , b);
                }
            });
                license.addView(licenseCheckBox);

            TextView licenseMsg = new TextView(context);
            licenseMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            // Replaced at once by the spannable that makeClickableSuffix sets from the same
            // string.
            licenseMsg.setText("我已同意《软件使用免责声明》");
            licenseMsg.setTextColor(Color.BLACK);
            // The suffix is exactly the bracketed title ending the message, which keeps the span's
            // start index non-negative.
            makeClickableSuffix(licenseMsg,"我已同意《软件使用免责声明》","《软件使用免责声明》");
                license.addView(licenseMsg);

        return license;
    }


    public void requestLicense(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", 2094);

            new ServerRequest(context, obj, new ResponseCallback() {
                @Override public void onStart() {

                }
                @Override public void onSuccess(String received) {
                    try {
                        JSONObject reply = new JSONObject(received);
                        // The reply must be JSON with a boolean result. True hands the license
                        // string to AlertHelper and false shows the busy toast. A missing key or a
                        // non-JSON body throws into the catch, which prints the trace and shows
                        // the same toast.
                        if (reply.getBoolean("result")) {
                            String txt = reply.getString("license");
                            new AlertHelper(context, txt);
                        } else {
                            ToastUtil.show(context, "服务器繁忙");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "服务器繁忙");
                    }
                }
                @Override public void onError(String errorMessage) {
                    // Transport failures get a connection-failure toast instead of the busy one.
                    ToastUtil.show(context, "网络连接失败");
                }
                @Override public void onFinish() {

                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as a JSONException from put or an
            // exception from ServerRequest's constructor, and passes the exception text to
            // AlertHelper.
            new AlertHelper(context, e.toString());
        }
    }


}
