/*
 * Shows the online help in a WebView that fills the screen, loading the start page named by the
 * help_base_url string resource. JavaScript is on, and pages can reach an object named "android"
 * whose close() ends this screen. Callback keeps links under the help base URL in the view and
 * hands any other link to an ACTION_VIEW intent.
 */
package jp.solrirel.pwcamdemo.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * オンラインヘルプ WebViewer Class
 * 
 * オンラインヘルプをブラウザ表示で開く
 * 
 */
public class help_viewer extends Activity {

	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		
		WebView view = new WebView(this); 
		// Clearing the cache, disk files included, makes each visit fetch the help pages again
		// instead of showing stored copies.
		view.clearCache(true); 

		view.setWebViewClient(new Callback());  
		setContentView(view);  

		// ヘルプURL文字列取得
		Context context = getApplicationContext();
		Resources resources = context.getResources();
		String url_string = resources.getString(R.string.help_base_url); 
		
		view.getSettings().setJavaScriptEnabled(true);  
		// Page scripts call android.close() to finish this activity.
		view.addJavascriptInterface(new AndroidBridge(), "android");
		view.loadUrl(url_string);
	}
	
	private class AndroidBridge { 
		public void close() { 
			finish();
		}
	}

	private class Callback extends WebViewClient{
	    // Only the help pages load in this view, which holds the android bridge; other links
	    // open in the browser.
	    @Override
		public boolean shouldOverrideUrlLoading(
	        WebView view, String url) {
	    if (url.startsWith(getString(R.string.help_base_url))) {
	    	view.loadUrl(url);
	    } else {
	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    }
	    // Returning true tells the WebView this method has dealt with the URL in both branches, so
	    // it does not load it itself as well.
	    return(true);
	    }
	}

}
