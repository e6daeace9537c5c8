/*
 * Opens the web page screen ConsumeViviez the way the menus do and checks what it loads and how
 * its WebViewClient routes links. Store and video keys load folders of the configured server under
 * their own titles, and a real HTTP request confirms each folder answers. The client is called
 * directly with mail, phone, SMS, map, WhatsApp and web links, and the test checks the return
 * values and the intents queued. Error and offline handling are checked through the page's
 * visibility and an offline message.
 */
package louis.second.anglesferaije;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import louis.second.R;
import louis.second.enceinttromper.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store and video pages from the server; mail, phone, SMS and map links go out. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the page as the menus do (AppUtils.openFeature with "whoUrl"). */
	private ConsumeViviez open(String key) {
		// openFeature starts the page screen, and that same intent builds it, so the page gets
		// exactly the extras the menus send.
		AppUtils.INSTANCE.openFeature(app, key);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(key, intent.getStringExtra("whoUrl"));
		ConsumeViviez page = Robolectric.buildActivity(ConsumeViviez.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return page;
	}

	/** "str" and "vid" load their folder of the server under their own title. */
	@Test
	public void storeAndVideoPagesLoadFromServer() throws Exception {
		String[][] pages = {{"str", "Store"}, {"vid", "Videos"}};
		for (String[] p : pages) {
			ConsumeViviez page = open(p[0]);
			String url = shadowOf((WebView) page.findViewById(R.id.btbefcMoffri)).getLastLoadedUrl();
			// The page URL is the server base string followed by the key and a slash.
			assertEquals(app.getString(R.string.jsubitExteri) + p[0] + "/", url);
			TextView title = page.getSupportActionBar().getCustomView().findViewById(R.id.jfixeeGrand);
			assertEquals(p[1], title.getText().toString());
			// A real GET must answer 200, so this test needs the server to be reachable.
			HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, get.getResponseCode());
			get.disconnect();
		}
	}

	/** Mail, phone, SMS and map links leave the page as intents; WhatsApp is swallowed; web links load. */
	@Test
	public void linksGoOutAsIntents() {
		ConsumeViviez page = open("str");
		WebView web = page.findViewById(R.id.btbefcMoffri);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// true means the client handled the link itself. A mail link becomes a chooser around
		// ACTION_SEND of type message/rfc822, with the address, subject and body taken from the
		// link.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:contact@example.com?subject=Store&body=Hi"));
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{"contact@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Store", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The tel link is passed on unchanged as the data of ACTION_DIAL.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:+10000000000"));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+10000000000", dial.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(web, "sms:+10000000000"));
		assertEquals("sms:+10000000000", shadowOf(app).getNextStartedActivity().getDataString());

		// The text after map: becomes the q parameter of a maps web address.
		assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
		assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(app).getNextStartedActivity().getDataString());

		// WhatsApp links return true yet start nothing, and web links return false so the WebView
		// loads them; the null check covers both.
		assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=x"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/vid/"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Offline nothing loads and a message says so; a page that fails to load is hidden, the next good one shows. */
	@Test
	public void offlineMessageAndFailedPage() {
		ConsumeViviez page = open("vid");
		WebView web = page.findViewById(R.id.btbefcMoffri);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error between start and finish leaves the page invisible. The next load that starts
		// and finishes without error shows it again, so the error does not carry over.
		client.onPageStarted(web, "http://127.0.0.1:8765/vid/", null);
		client.onReceivedError(web, -2, "failed", "http://127.0.0.1:8765/vid/");
		client.onPageFinished(web, "http://127.0.0.1:8765/vid/");
		assertEquals(View.INVISIBLE, web.getVisibility());
		client.onPageStarted(web, "http://127.0.0.1:8765/str/", null);
		client.onPageFinished(web, "http://127.0.0.1:8765/str/");
		assertEquals(View.VISIBLE, web.getVisibility());

		// Offline, a newly opened page loads no URL and shows the minfecteDaaron message somewhere
		// in its window.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page = open("str");
		assertNull(shadowOf((WebView) page.findViewById(R.id.btbefcMoffri)).getLastLoadedUrl());
		assertTrue(shows(page.getWindow().getDecorView(), app.getString(R.string.minfecteDaaron)));
	}

	/** Whether a TextView under v shows the text. */
	private static boolean shows(View v, String text) {
		// Depth-first; true at the first TextView whose whole text matches, false if none under v
		// does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
