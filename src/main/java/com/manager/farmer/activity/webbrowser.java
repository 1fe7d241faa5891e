/*
 * Shows the URL passed in the intent in a WebView with JavaScript on, caching off and pinch zoom
 * without on-screen buttons. The page client shows the progress bar from page start to page finish
 * and answers plus_logo.png requests with the app's bundled logo.png. The chrome client feeds load
 * progress to that bar, copies the page title into the toolbar and turns JavaScript alerts into
 * native dialogs. The menu can close the screen, reload, open the current page in another app or
 * copy its URL.
 */
package com.manager.farmer.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.util.UserStore;

public class webbrowser extends BaseActivity {
    public Context context;

    public ProgressBar progressBar;

    public WebView webView;

    public String url;

    public WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Image loading is switched back on when the page finishes, in case the settings had
            // it turned off.
            webView.getSettings().setBlockNetworkImage(false);
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // The progress bar is shown from onPageStarted until here, so it covers each page
            // load, including reloads and links followed inside the page.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            webView.getSettings().setBlockNetworkImage(false);
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedError(WebView view,
                                    WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            // Any URL containing plus_logo.png is answered with the bundled asset. If the asset
            // can't be opened, the request falls through to a normal load.
            if (url.contains("plus_logo.png")) {
                try {
                    return new WebResourceResponse("image/png", "utf-8",
                            context.getAssets().open("logo.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // The alert is confirmed at once, so the page's script carries on without waiting for
            // the dialog's OK button.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the empty toolbar title that onCreate sets.
            getSupportActionBar().setTitle(title);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);
        this.initViews();
        // The URL comes only from the intent extra.
        this.url = getIntent().getStringExtra("url");
        this.webView.loadUrl(this.url);
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(this.pageClient);
        WebSettings setting = this.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, every load and reload fetches from the network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        Toolbar mToolbar = findViewById(R.id.activity_webbrowser_toolbar);
        mToolbar.setTitle("");
        mToolbar.setTitleTextColor(Color.WHITE);
        // The toolbar takes the app's theme color. Its title starts empty until the page reports
        // one.
        mToolbar.setBackgroundColor(UserStore.getThemeColor());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; Back with no
        // history left finishes the activity, and any other key goes to the default handling.
        if (this.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            this.webView.goBack();
            return true;
        }
        // Back with no history left finishes the screen, and the call still goes on to the default
        // handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case still passes the item to the superclass, and its return value is returned.
        switch (item.getItemId()) {
            case R.id.action_web_exit:
                finish();
                break;
            case R.id.action_web_refresh:
                this.webView.reload();
                break;
            case R.id.action_web_open:
                // Uses the page currently shown, not the starting url, so a link followed inside
                // the browser is the one that opens.
                Uri uri = Uri.parse(this.webView.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.context.startActivity(intent);
                break;
            case R.id.action_web_copy:
                ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, this.webView.getUrl());
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(this.context, "链接已复制到剪切板", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        // Sets context before the menu actions and the asset lookup rely on it.
        this.context = this;
        this.progressBar = findViewById(R.id.activity_webbrowser_ProgressBar1);
        this.webView = findViewById(R.id.activity_webbrowser_WebView);
    }
}
