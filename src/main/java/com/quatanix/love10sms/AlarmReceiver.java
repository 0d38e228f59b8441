/*
 * Runs each time this receiver gets a broadcast. It picks a random tip id, saves it in the MyPref
 * preferences and may post a notification that opens MainActivity. When a connection exists, it
 * also shares that tip's text on Facebook and/or Twitter. onReceive fills the consumer key fields
 * and the static preference fields that the sharing helpers read, so those helpers rely on
 * onReceive having run first. The tweet goes out on its own thread under goAsync, while the
 * Facebook post runs through the SDK's RequestAsyncTask.
 */
package com.quatanix.love10sms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Random;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class AlarmReceiver extends BroadcastReceiver {
	private ConnectionDetector cd;
	Cursor c;
	Cursor c2;
	SharedPreferences mSharedPreferences;
	DAO db;
	ProgressDialog pDialog;
	String text;
	/**
	 * Static and reassigned on every broadcast. They are read by the private helpers, including
	 * from the tweet thread.
	 */
	private static SharedPreferences facebookPreferences;
	private static SharedPreferences twitterPreferences;
	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	String TWITTER_CONSUMER_KEY;
	String TWITTER_CONSUMER_SECRET;
	String tip;

	Handler mHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		TWITTER_CONSUMER_KEY = context.getResources().getString(
				R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = context.getResources().getString(
				R.string.TWITTER_CONSUMER_SECRET);
		db = new DAO(context);
		db.open();

		mHandler = new Handler();

		Bitmap largeIcon = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setTicker("Click here to view the daily message")
				.setLargeIcon(largeIcon)
				.setSmallIcon(R.drawable.ic_launcher_nofty)
				.setContentTitle("Click here to view the daily message")
				.setContentText("message of the day").setAutoCancel(true);

		Random random = new Random();
		// nextInt(5635) yields 0 to 5634, so idNumber ranges from 1 to 5635. The same id is saved
		// as TipD and used to load the tip text below.
		int idNumber = random.nextInt(5635) + 1;

		mSharedPreferences = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		facebookPreferences = context.getSharedPreferences("facebookPref",
				Context.MODE_PRIVATE);
		twitterPreferences = context.getSharedPreferences("twitterPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("TipD", String.valueOf(idNumber));
		editor.commit();

		c2 = db.getSettings();
		// Reads column index 1 of the settings cursor as a string. Only the notification depends
		// on it equalling "1"; saving TipD and sharing happen either way.
		String isON = c2.getString(c2.getColumnIndex(c2.getColumnName(1)));
		c2.close();
		if (isON.equals("1")) {
			Intent in = new Intent(context, MainActivity.class);
			// CLEAR_TOP closes activities above an existing MainActivity instead of stacking a new
			// copy, and the started activity receives the extra isTIP set to 1.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.putExtra("isTIP", 1);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(in);
			// addParentStack puts MainActivity's declared parents on the back stack.
			// FLAG_UPDATE_CURRENT makes a repeat of this PendingIntent carry the new extras
			// instead of keeping the old ones.
			PendingIntent pIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(pIntent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new alarm replace the previous notification instead of
			// adding another.
			mNotificationManager.notify(1, mBuilder.build());

			Uri notiSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notiSound);
			r.play();
		}
		// The database is closed again once the tip text is read, before any network work starts.
		db.open();
		c = db.getOneTip(String.valueOf(idNumber));

		text = c.getString(c.getColumnIndex(c.getColumnName(1)));
		c.close();
		db.closeDatabase();
		cd = new ConnectionDetector(context);
		if (cd.isConnectingToInternet()) {
			// There are four cases from the two share flags. If both are set, it posts to Facebook
			// and tweets only if the Twitter login flag is also set. If only the Facebook flag is
			// set, it posts to Facebook. If only the Twitter flag is set, it tweets without
			// checking the login flag. If neither is set, nothing is shared.
			if (facebookPreferences.getBoolean("share_f_qotd", false)
					&& twitterPreferences.getBoolean("share_t_qotd", false)) {
				publishToFeedInBackground(text);
				if (isTwitterLoggedInAlready()) {
					updateTwitterStatusInBackground(text);
				}
			} else if ((facebookPreferences.getBoolean("share_f_qotd", false)) && (!twitterPreferences.getBoolean("share_t_qotd", false))) {
				publishToFeedInBackground(text);
			} else if (!(facebookPreferences.getBoolean("share_f_qotd", false)) && (twitterPreferences.getBoolean("share_t_qotd", false))) {
				updateTwitterStatusInBackground(text);
			}
		}
	}

	// twitter
	/**
	 * Android allows no network on the main thread, where onReceive runs, so the tweet goes out
	 * on a thread of its own while the broadcast is kept open.
	 */
	private void updateTwitterStatusInBackground(final String tweet) {
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			public void run() {
				updateTwitterStatus(tweet);
				result.finish();
			}
		}).start();
	}

	/**
	 * Builds a twitter4j client from the consumer key and secret in resources plus the access
	 * token and secret stored in twitterPref, which are blank if absent, then posts the text as a
	 * status. A TwitterException is only logged, and the method returns null in every case.
	 */
	private Boolean updateTwitterStatus(String tweet) {
		Log.d("Tweet Text", "> " + tweet);
		try {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

			// Access Token
			String access_token = twitterPreferences.getString(
					PREF_KEY_OAUTH_TOKEN, "");
			// Access Token Secret
			String access_token_secret = twitterPreferences.getString(
					PREF_KEY_OAUTH_SECRET, "");

			AccessToken accessToken = new AccessToken(access_token,
					access_token_secret);

			Twitter twitter = new TwitterFactory(builder.build())
					.getInstance(accessToken);
			// Update status
			Status response = twitter.updateStatus(tweet);

			Log.e("response", "r :" + response);

			Log.d("Status", "> " + response.getText());

		} catch (TwitterException e) {
			Log.d("Twitter Update Error", e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	// facebook
	private void publishToFeedInBackground(String quote) {

		// Posts only through an active Facebook session that is already open; otherwise nothing is
		// sent. The POST to me/feed carries the text as message, and its callback only logs either
		// the error or that there was none.
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {

			onSessionStateChange(session, session.getState(), null);
			Bundle postParams = new Bundle();

			postParams.putString("message", quote);

			Request.Callback callback = new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e("facebook error", error.getErrorMessage());
					} else {
						Log.e("facebook error", "No errors");

					}

				}
			};

			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	/**
	 * Only logs whether the state is open or closed; a state that is neither logs nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			Log.i("tag", "Logged in...");
		} else if (state.isClosed()) {

			Log.i("tag", "Logged out...");
		}
	}

}
