/*
 * Shows an OAuth page in a WebView and closes itself once a loaded page reports the outcome. The
 * start URL comes from the "oauthURL" intent extra. After each load, injected script hands the
 * page's HTML to showHTML, which looks for a success or failure marker, shows a toast and finishes
 * the activity.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class OauthCloudeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_cloude_activity);
		// Loads the server's OAuth page; each page's HTML, once loaded, goes to MyJavaScriptInterface.
		WebView webView = (WebView) findViewById(R.id.oauthWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every page load, so each page in the flow is checked; a page
				// with neither marker leaves the activity open.
				view.loadUrl("javascript:window.HTMLOUT.showHTML(document.documentElement.outerHTML);");
			}
		});
		webView.loadUrl(getIntent().getStringExtra("oauthURL"));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.oauth_cloude_activity, menu);
		return true;
	}
	
	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {
			// Success is tested first, so a page holding both markers counts as success.
			if(html.indexOf("RECEIVE_TOKEN_OK")!=-1){
				System.out.println("RECEIVE_TOKEN_OK");
				Toast.makeText(OauthCloudeActivity.this, getText(R.string.successfully_oauth), Toast.LENGTH_LONG).show();
				OauthCloudeActivity.this.finish();
			}else if(html.indexOf("FAIL_PLEASE_ALLOW")!=-1){
				Toast.makeText(OauthCloudeActivity.this, getText(R.string.failed_authorize), Toast.LENGTH_LONG).show();
				OauthCloudeActivity.this.finish();
			}
		}

	}

}
