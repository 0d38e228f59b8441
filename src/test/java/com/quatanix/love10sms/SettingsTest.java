/*
 * Drives the settings screen at menu position 3 and checks what each preference writes. notify_me
 * goes into the DAO's settings table, and the Facebook and Twitter login flags and share switches
 * go into facebookPref and twitterPref. dailyAlarm fires AlarmReceiver as the system would and
 * waits for any work it moved off the main thread, so a test can compare the shared text with the
 * message the alarm stored. Twitter talks to TwitterApiServer, which serves the sign-in redirect
 * and records posted statuses.
 */
package com.quatanix.love10sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application context = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private CheckBoxPreference checkBox(AppDriver app, String key) {
		return (CheckBoxPreference) ((SettingsFragment) app.screen()).findPreference(key);
	}

	/** Runs the daily alarm as the system hands it a broadcast and returns the text of the message it picked. */
	private String dailyAlarm() throws Exception {
		AppDriver.deviceHasANotificationSound(context);
		AlarmReceiver receiver = new AlarmReceiver();
		// A dynamic registration lets sendBroadcast deliver with a PendingResult, which a receiver
		// going async needs.
		context.registerReceiver(receiver, new IntentFilter("daily alarm"));
		context.sendBroadcast(new Intent("daily alarm"));
		// Delivery happens on the main looper, so idling it runs onReceive.
		ShadowLooper.idleMainLooper();
		context.unregisterReceiver(receiver);
		// a tweet goes out on a thread of its own, which ends the broadcast when it is done
		if (shadowOf(receiver).wentAsync()) {
			// Waits up to ten seconds for the receiver to finish; a timeout fails the test.
			shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(10, TimeUnit.SECONDS);
		}
		// TipD holds the id, and message N reads "Message N", so this is the text the alarm
		// picked.
		return "Message " + prefs("MyPref").getString("TipD", "");
	}

	private void confirm(AppDriver app) {
		app.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void notifyMeIsMirroredIntoTheSettingsTable() {
		AppDriver app = new AppDriver().menu(3).tapPreference("notify_me");
		assertFalse(checkBox(app, "notify_me").isChecked());
		// Column 1 of getSettings mirrors notify_me as "0" or "1".
		assertEquals("0", app.activity.db.getSettings().getString(1));
		// After a rotation the fresh screen still toggles the box and writes back "1".
		app = app.rotate().tapPreference("notify_me");
		assertEquals("1", app.activity.db.getSettings().getString(1));
	}

	@Test
	public void facebookLoginSharesTheDailyMessageOnlineAndLogsOut() throws Exception {
		AppDriver app = new AppDriver().menu(3);
		// The share switch stays disabled until a login is recorded.
		assertFalse(checkBox(app, "facebook_qotd").isEnabled());
		// This runs MainActivity.loginToFacebook, and the flag is set once the session opens.
		app.tapPreference("facebook_login");
		assertTrue(prefs("facebookPref").getBoolean("isFacebookLogedIn", false));

		// Picking settings again rebuilds the screen, so it reads the new login flag.
		app.menu(3);
		assertTrue(checkBox(app, "facebook_qotd").isEnabled());
		app.tapPreference("facebook_qotd");
		assertTrue(prefs("facebookPref").getBoolean("share_f_qotd", false));
		String message = dailyAlarm();
		// The first Request log is the feed post carrying the text the alarm stored.
		assertEquals("POST me/feed message: " + message, ShadowLog.getLogsForTag("Request").get(0).msg);

		// offline, nothing is shared
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, a second alarm adds no Request log, so nothing was posted.
		dailyAlarm();
		assertEquals(1, ShadowLog.getLogsForTag("Request").size());

		app.tapPreference("facebook_logout");
		// Logout asks first, and the positive button confirms it.
		confirm(app);
		assertFalse(prefs("facebookPref").getBoolean("isFacebookLogedIn", true));
		assertFalse(Session.getActiveSession().isOpened());
		// Logging out also unticks the share switch.
		assertFalse(checkBox(app, "facebook_qotd").isChecked());
		assertNotNull("login is offered again", ((SettingsFragment) app.leaveAndReturn().screen()).findPreference("facebook_login"));
	}

	@Test
	public void twitterLoginThroughTheBrowserTweetsTheDailyMessageAndLogsOut() throws Exception {
		// Started before the sign-in, so the request token comes from it.
		TwitterApiServer.start();
		AppDriver app = new AppDriver().menu(3).tapPreference("twitter_login");
		Intent browser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		// the sign-in page sends the browser back to the app's callback
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the Location header, the callback URI, can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		// The callback arrives as a fresh activity start with VIEW data, as from the browser, and
		// its onCreate exchanges the verifier.
		app = new AppDriver(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup());
		SharedPreferences twitterPref = prefs("twitterPref");
		// isTwitterLogedIn and oauth_token are the values of AlarmReceiver's preference keys.
		assertTrue(twitterPref.getBoolean("isTwitterLogedIn", false));
		assertNotNull(twitterPref.getString("oauth_token", null));

		app.menu(3).tapPreference("twitter_qotd");
		assertTrue(twitterPref.getBoolean("share_t_qotd", false));
		String message = dailyAlarm();
		// The latest status the server received equals the stored message.
		assertEquals(message, TwitterApiServer.statuses.get(TwitterApiServer.statuses.size() - 1));

		app.tapPreference("twitter_logout");
		confirm(app);
		// isTwitterLoggedInAlready falls back to false once logoutFromTwitter removes the keys.
		assertFalse(app.activity.isTwitterLoggedInAlready());
		assertNull(twitterPref.getString("oauth_token", null));
		assertNotNull("login is offered again", ((SettingsFragment) app.leaveAndReturn().screen()).findPreference("twitter_login"));
	}

	@Test
	public void aboutOpensAndItsButtonsOpenTheirLinks() {
		AppDriver app = new AppDriver().menu(3).tapPreference("about");
		AboutFragment about = app.fragment("about_dialog_fragment_tag");
		// The about view loads an image from the raw resources.
		assertEquals("file:///android_res/raw/aboout.png", shadowOf((android.webkit.WebView) about.getView().findViewById(R.id.about)).getLastLoadedUrl());
		app.tap(about.getView().findViewById(R.id.dt4it_twitter));
		Intent link = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The button opens a VIEW intent for the account's page.
		assertEquals("https://twitter.com/sampleapps", link.getDataString());
	}
}
