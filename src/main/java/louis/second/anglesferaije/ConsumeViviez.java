/*
 * Shows a web page in a WebView at an address built from a base string resource, the "whoUrl"
 * extra and a trailing slash; that extra also picks the action bar title and the analytics screen
 * name. A chrome client cancels script dialogs and drives the progress bar, while a view client
 * shows the bar for each load, hides the page when the load reported an error, and hands mail,
 * phone, SMS and map links to other apps instead of loading them. The hasError flag is shared
 * between the error callback and the finish callback of the same load. Back presses walk the
 * WebView history before closing the activity.
 */
package louis.second.anglesferaije;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import louis.second.BibleApplication;
import louis.second.R;
import louis.second.BaseActivity;

public class ConsumeViviez extends BaseActivity {

	private String url;
	private WebView webView;
	private TextView titleView;
	/**
	 * Set by onReceivedError, cleared in onPageStarted and read in onPageFinished, so it only ever
	 * describes the current load.
	 */
	private boolean hasError;

	// Override OnBackPressed
	@Override
	public void onBackPressed() {
		// Back steps through pages visited inside the WebView; only with no history left does the
		// activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ensem_autres);
		// The bar starts hidden at zero and is shown only once onPageStarted fires.
		final ProgressBar progressBar = findViewById(R.id.ekwijpTutell);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		webView = findViewById(R.id.btbefcMoffri);

		appUtils.setupWindow(activity, getWindow());

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.neanmoi_holoca, null);

			// titleView is assigned only here, so it is set only when the activity has an action
			// bar.
			titleView = v.findViewById(R.id.jfixeeGrand);

			ab.setCustomView(v);
			ab.setDisplayShowCustomEnabled(true);
		}

		BibleApplication.chapterPage = 0;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			url = b.getString("whoUrl");
			// Default title; "str" and "vid" pick their own titles, and any other value, such as
			// "abc", keeps this one. The title and screen tracking happen only when the extra is
			// present.
			int defStringRes = R.string.eparlonsRecherc;
			if (url != null) {
				switch (url) {
				case "str":
					defStringRes = R.string.hvivanteCultiv;
					break;
				case "vid":
					defStringRes = R.string.gsodomOffrir;
					break;
				default:
					break;
				}
				if (analytics != null)
					analytics.trackScreen(this, url);
				titleView.setText(getResources().getString(defStringRes));
			}
		}

		// Hardware layer from KitKat (API 19) onward, software layer on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings webSettings = webView.getSettings();
		// JavaScript dialogs are suppressed
		webView.setWebChromeClient(new WebChromeClient() {

			// Returning true marks the dialog as handled so none is shown, and cancelling lets the
			// page script continue as if the user dismissed it.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100, matching the bar's default range.
				progressBar.setProgress(newProgress);
			}
		});
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(false);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// An error in this load hides the page but keeps its layout space, and a load
				// without one shows it again; hasError is cleared in onPageStarted, so each load is
				// judged on its own.
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(hasError ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each load starts clean, so an error from the previous page does not hide the new
				// one.
				hasError = false;
				webView.requestFocus();
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Only records the failure; visibility changes when onPageFinished runs.
				hasError = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself; false lets it
				// load normally. The scheme checks are independent, so each matching branch runs.
				boolean handleUrl = false;
				if (MailTo.isMailTo(url)) {
					MailTo emailData = MailTo.parse(url);
					// Missing recipient, subject or body become empty strings, so the extras never
					// hold null.
					String receiver = "";

					if (emailData.getTo() != null) {
						receiver = emailData.getTo();
					}
					String subject = "";
					String body = "";

					if (emailData.getSubject() != null) {
						subject = emailData.getSubject();
					}
					if (emailData.getBody() != null) {
						body = emailData.getBody();
					}

					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.putExtra(Intent.EXTRA_TEXT, body);
					// This type limits the chooser to apps that handle email messages.
					email.setType("message/rfc822");

					try {
						startActivity(Intent.createChooser(email, "Send email using:"));
					} catch (ActivityNotFoundException e) {
						// A launch failure is only logged; the link is still reported handled, so
						// the current page stays.
						e.printStackTrace();
					}
					handleUrl = true;
				}

				if (url.startsWith("tel:")) {
					Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(tel);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					handleUrl = true;

				}
				if (url.startsWith("sms:") || url.startsWith("smsto:")) {
					Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(sms);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					handleUrl = true;
				}
				// These links are swallowed: nothing is launched and the WebView does not load
				// them.
				if (url.startsWith("whatsapp:")) {
					handleUrl = true;
				}

				if (url.startsWith("map:")) {

					// substring(4) drops the "map:" prefix, so "map:Paris" becomes a map search
					// for "Paris".
					String strUri = "http://maps.google.com/maps?q=" + url.substring(4);
					Intent mapCall = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
					try {
						startActivity(mapCall);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					handleUrl = true;
				}

				return handleUrl;
			}
		});
		// Loads only with a network and a known extra; with url "vid" the address is the base
		// string followed by "vid/". Otherwise a long message is shown and nothing loads.
		if (appUtils.isNetworkAvailable(activity) && url != null) {
			webView.loadUrl(activity.getResources().getString(R.string.jsubitExteri) + url + "/");
		} else {
			appUtils.showMessage(activity, findViewById(android.R.id.content),
					String.valueOf(getResources().getText(R.string.minfecteDaaron)), "LONG", 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the WebView's resources after the activity itself is torn down.
			webView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow closes the activity; the item is still passed on to the base class.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused only while the network is available at that moment; it is always
		// resumed, which leaves a WebView that was not paused as it is.
		if (appUtils.isNetworkAvailable(activity)) {
			if (webView != null) {
				webView.onPause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}
}
