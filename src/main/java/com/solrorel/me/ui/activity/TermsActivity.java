/*
 * Shows a fixed terms page in a WebView with a title bar, back button and a loading progress bar.
 * The WebView is built in code, placed into fl_terms, configured and pointed at the page in
 * setWebView, and removed and destroyed in onDestroy. Page progress from the chrome client drives
 * the progress bar until loading completes.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.widgets.TitleBar;

public class TermsActivity extends SwipeBackActivity
{
    /**
     * Opens this screen from any Context; no extras are needed.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,TermsActivity.class);
        context.startActivity(intent);
    }

    private WebView wb_webview;
    private WebSettings websettings;
    private ProgressBar pb_terms_loading;
    private FrameLayout fl_terms;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The root layout gets top padding equal to the status bar height.
        View rootview = super.findViewById(R.id.rl_terms);
        setStatusT(rootview);
        pb_terms_loading = (ProgressBar) findViewById(R.id.pb_terms_loading);
        // The WebView is built with the application context rather than inflated, then added to
        // fl_terms; onDestroy undoes both steps.
        wb_webview = new WebView(this.getApplicationContext());
        fl_terms = (FrameLayout) findViewById(R.id.fl_terms);
        fl_terms.addView(wb_webview);
        setWebView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the screen name "terms-page" on every resume.
        CommonTools.sendScreenView(this,"terms-page");
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_terms2;
    }

    @Override
    protected void initTitle(TitleBar titleBar)
    {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.setTitleRes(this, R.string.terms_title);

    }

    @Override
    public void onClickBtnBack(View v)
    {
        // Routes the title-bar back button through onBackPressed rather than the base class's
        // direct finish.
        onBackPressed();
    }

    private void setWebView()
    {
        wb_webview.clearFormData();
        wb_webview.clearHistory();
        // Cookies are cleared through the process-wide CookieManager, so this affects every
        // WebView in the app, not just this one.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        websettings = wb_webview.getSettings();
        // No passwords or form data are saved, and JavaScript is disabled for the page.
        websettings.setSavePassword(false);
        websettings.setSaveFormData(false);
        websettings.setBlockNetworkImage(true);
        websettings.setBlockNetworkImage(false);
        websettings.setJavaScriptEnabled(false);
        // A wide viewport with overview mode makes the page fit the screen width, laid out as a
        // single column.
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setSupportZoom(true);
        websettings.setDomStorageEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Text is drawn at 170 percent of normal size; the initial scale of 100 means 100 percent
        // page zoom.
        websettings.setTextZoom(170);
        wb_webview.setInitialScale(100);
        wb_webview.setVerticalScrollBarEnabled(true);
        wb_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        wb_webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false makes the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });

        wb_webview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {

                // Progress runs from 0 to 100; once it reaches 100 the bar is hidden and stays
                // hidden.
                pb_terms_loading.setProgress(newProgress);
                if (newProgress == 100)
                {
                    pb_terms_loading.setVisibility(View.GONE);
                }
            }
        });
        // Loading starts only after both clients are set, so the first progress events reach the
        // bar.
        wb_webview.loadUrl("https://www.videoapp.example/Privacy.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Make sure you remove the WebView from its parent view before doing anything.
        if (fl_terms != null && wb_webview != null)
            fl_terms.removeView(wb_webview);

        // The WebView's child views are cleared before it is destroyed.
        if (wb_webview != null) {
            wb_webview.removeAllViews();
            wb_webview.destroy();
        }

    }
}
