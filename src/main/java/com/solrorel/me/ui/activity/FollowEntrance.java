/*
 * Shows one of four fixed external web pages, chosen by the "type" intent extra, in a WebView
 * created in code and added to a FrameLayout. onCreate reads the extra, builds the views, then
 * configures the WebView and loads the page; a missing or unmatched type loads nothing. A progress
 * bar is shown when a page starts or a link is followed, and hidden once progress passes 80 or the
 * page finishes. The back key and onDestroy both call releaseWebView, which detaches and destroys
 * the WebView.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;

public class FollowEntrance extends Activity{

	/**
	 * Intent extra key for the page type. initWebView matches its value against four fixed
	 * strings.
	 */
	public static String EXTRA_TYPE = "type";
	
	private FrameLayout container;
	private WebView webView;
	private String type;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facebook_web);

		type = getIntent().getStringExtra(EXTRA_TYPE);
		
		initViews();
		initWebView();
	}
	
	private void initViews(){
		// The WebView is built with the application context rather than the activity and added to
		// the container at runtime.
		webView = new WebView(getApplicationContext());
		container = (FrameLayout) findViewById(R.id.fl_follow_entrance_container);
		container.addView(webView);
		progressBar = (ProgressBar) super.findViewById(R.id.progressbar);
	}
	
	private void initWebView(){
		final WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setBlockNetworkImage(true);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Initial scale is 25 percent. Together with wide viewport and overview mode, this starts
		// the page zoomed out.
		webView.setInitialScale(25);
		// Removes these named objects from the JavaScript interfaces exposed to loaded pages.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				Logger.debug("webview", "shouldOverrideUrlLoading:  " + url);
				view.loadUrl(url);
				// Every navigation is loaded in this same WebView. Returning true marks the URL as
				// handled here, so no outside app opens it.
				return true;
			}

		});
		
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Hides the bar once progress exceeds 80, possibly before onPageFinished fires.
				if(newProgress > 80)
					progressBar.setVisibility(View.INVISIBLE);
				
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// Calling equals on the literal keeps a null type from throwing; such a type simply loads
		// no page.
		if("facebook".equals(type)){
			webView.loadUrl("https://www.facebook.com/examplepage/");
		}else if("youtube".equals(type)){
			webView.loadUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
		}else if("instagram".equals(type)){
			webView.loadUrl("https://www.instagram.com/example.page/");
		}else if("twitter".equals(type)){
			webView.loadUrl("https://twitter.com/example_page?s=09");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the screen instead of going back through the web history. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releaseWebView();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	protected void onDestroy() {
		releaseWebView();
		super.onDestroy();
	}
	
	
	private void releaseWebView(){
		// The WebView is removed from its parent before destroy, because a WebView still attached
		// to the view tree should not be destroyed.
		if(container != null && webView != null)
			container.removeView(webView);
		
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
