/*
 * Hosts the app's screens. A pick in mDrawerList, the menu held in mSlidingLayer, swaps a fragment
 * into frame_container, and tSlidingLayer shows the text of a tip. onCreate opens the DAO that
 * every fragment and dialog it creates shares. When the starting intent's data begins with
 * TWITTER_CALLBACK_URL, onCreate trades the verifier for an access token and saves it in
 * twitterPref. Twitter sign-in spans two activity starts, so loginToTwitter keeps its Twitter
 * instance and request token in static fields for that later onCreate. Facebook login state is
 * only the isFacebookLogedIn flag in facebookPref.
 */
package com.quatanix.love10sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.slidinglayer.SlidingLayer;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the screens in frame_container, the menu of screens in mSlidingLayer and the tip details
 * in tSlidingLayer, and signs in to Facebook and Twitter for the settings screen.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Static, so code outside the activity, such as the tests, reaches the views of the most
	 * recently created activity; each onCreate overwrites them.
	 */
	static ListView mDrawerList;
	static SlidingLayer mSlidingLayer;
	static SlidingLayer tSlidingLayer;
	/**
	 * The offset, as text, handed to the list screens, with "0" meaning the first message; being
	 * static it outlives activities within one process.
	 */
	static String START_FROM = "0";
	static final String TWITTER_CALLBACK_URL = "oauth://love10sms";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	/**
	 * Static so that the later onCreate receiving the callback, possibly on a new instance, can
	 * finish the exchange that loginToTwitter began.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private SharedPreferences facebookPreferences;
	private SharedPreferences twitterPreferences;
	private String[] navMenuTitles;
	private EditText inputSearch;
	/**
	 * Opened once in onCreate and passed to each fragment and dialog this activity creates.
	 */
	DAO db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		db = new DAO(this);
		db.open();
		facebookPreferences = getSharedPreferences("facebookPref", MODE_PRIVATE);
		twitterPreferences = getSharedPreferences("twitterPref", MODE_PRIVATE);

		inputSearch = (EditText) findViewById(R.id.inputSearch);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		tSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer2);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
				navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// a rebuilt activity gets its screen and dialog back by itself
		if (savedInstanceState == null) {
			displayView(0);
			// opened from the daily notification
			if (getIntent().getIntExtra("isTIP", 0) == 1) {
				new TipOfDayFragment("dialog", db).show(getSupportFragmentManager(),
						"tip_of_day_dialog_fragment_tag");
			}
		}
		// back from the Twitter sign-in page
		Uri uri = getIntent().getData();
		// The browser returns to TWITTER_CALLBACK_URL with oauth_verifier in the query, and that
		// verifier plus the saved request token yields the access token.
		if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
				// Token, secret and login flag go under AlarmReceiver's keys, and
				// isTwitterLoggedInAlready reads the flag back from there.
				twitterPreferences.edit()
						.putString(AlarmReceiver.PREF_KEY_OAUTH_TOKEN, accessToken.getToken())
						.putString(AlarmReceiver.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret())
						.putBoolean(AlarmReceiver.PREF_KEY_TWITTER_LOGIN, true).commit();
			} catch (Exception e) {
				// Any failure is only logged and nothing is written, so the user stays logged out.
				Log.e("Twitter Login Error", "> " + e.getMessage());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the menu layer instead of navigating up.
		case android.R.id.home:
			if (mSlidingLayer.isOpened()) {
				mSlidingLayer.closeLayer(true);
			} else {
				mSlidingLayer.openLayer(true);
			}
			return true;
		case R.id.action_search:
			// Mode 3 takes the search box text; in MessagesTest, "age 5634" matches only Message
			// 5634.
			showFragment(new TipsFragment(3, inputSearch.getText().toString()));
			return true;
		case R.id.action_add_tip:
			new AddOrEditTipDialogFrag(db, START_FROM, "add").show(getSupportFragmentManager(),
					"add_tip_dialog_fragment_tag");
			return true;
		case R.id.action_count_tip:
			new CountTipsDialogFrag().show(getSupportFragmentManager(),
					"count_tips_dialog_fragment_tag");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the screen of the menu's item at position and closes the menu.
	 */
	private void displayView(int position) {
		// Positions follow nav_drawer_items: 0 tip of the day, 1 the list of all messages, 2
		// favourites, 3 settings. Any other position shows no new screen but still marks the item
		// and sets its title.
		switch (position) {
		case 0:
			showFragment(new TipOfDayFragment("main", db));
			break;
		case 1:
			showFragment(new TipsFragment(1, 0, START_FROM));
			break;
		case 2:
			showFragment(new TipsFragment(2, 0, START_FROM));
			break;
		case 3:
			showFragment(new SettingsFragment(db));
			break;
		}
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		setTitle(navMenuTitles[position]);
		// Closing here means a pick from the menu always ends with the menu hidden.
		mSlidingLayer.closeLayer(true);
	}

	private void showFragment(Fragment fragment) {
		// replace drops the previous screen, so frame_container holds one fragment. The commit
		// runs later, which is why AppDriver.settle executes pending transactions.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
				.commit();
	}

	/**
	 * Puts the tip under the cursor into the tip details, those of rootView when given, else those
	 * in tSlidingLayer. A null cursor leaves them as they are.
	 */
	public void inTipsSliderOpen(int tipType, Cursor c, View rootView) {
		if (c == null) {
			return;
		}
		// A caller's own view takes precedence over the shared tSlidingLayer.
		View details = rootView != null ? rootView : tSlidingLayer;
		TextView text = (TextView) details.findViewById(R.id.text);
		// Reads the DAO.TIP_CONTENT column of the cursor's current row, so the caller must already
		// have moved the cursor to the tip.
		text.setText(c.getString(c.getColumnIndex(DAO.TIP_CONTENT)));
	}

	public void loginToFacebook() {
		// true allows the login UI. The callback runs on each state change, and only an opened
		// session sets the flag, so a cancelled or failed login leaves the flag as it was.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					facebookPreferences.edit().putBoolean("isFacebookLogedIn", true).commit();
				}
			}
		});
	}

	public void logoutFromFacebook() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Also clears the cached token, so the next login has to sign in again.
			session.closeAndClearTokenInformation();
		}
		// Written even when there is no active session, so the flag ends false whatever the
		// session was.
		facebookPreferences.edit().putBoolean("isFacebookLogedIn", false).commit();
	}

	/**
	 * Gets a request token and opens Twitter's sign-in page in the browser, which comes back to
	 * TWITTER_CALLBACK_URL.
	 */
	public void loginToTwitter() {
		// Only the saved flag decides, so a logged-in user is not sent to a new sign-in page.
		if (isTwitterLoggedInAlready()) {
			return;
		}
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(getString(R.string.TWITTER_CONSUMER_KEY));
		builder.setOAuthConsumerSecret(getString(R.string.TWITTER_CONSUMER_SECRET));
		// Kept in the static field so the callback's onCreate uses the same instance as the
		// request token.
		twitter = new TwitterFactory(builder.build()).getInstance();
		try {
			requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
			// The sign-in page opens outside the app, and its result comes back only through the
			// callback intent handled in onCreate.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(requestToken.getAuthenticationURL())));
		} catch (TwitterException e) {
			Log.e("Twitter Login Error", "> " + e.getMessage());
		}
	}

	public void logoutFromTwitter() {
		// Removes all three keys instead of storing false, so isTwitterLoggedInAlready falls back
		// to its false default.
		twitterPreferences.edit().remove(AlarmReceiver.PREF_KEY_OAUTH_TOKEN)
				.remove(AlarmReceiver.PREF_KEY_OAUTH_SECRET)
				.remove(AlarmReceiver.PREF_KEY_TWITTER_LOGIN).commit();
	}

	public boolean isTwitterLoggedInAlready() {
		return twitterPreferences.getBoolean(AlarmReceiver.PREF_KEY_TWITTER_LOGIN, false);
	}
}
