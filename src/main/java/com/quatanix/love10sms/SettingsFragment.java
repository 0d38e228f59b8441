/*
 * Builds the settings screen from R.xml.preferences and wires each entry to an action. The
 * notification checkbox writes notify_me into the settings table through the DAO, and the time
 * entry opens SetTimeDialogFragment with the MyPref preferences. The social entries call
 * MainActivity's login and logout methods or store sharing flags in separate facebookPref and
 * twitterPref files. onCreate attaches the listeners. onResume then shows either the login or the
 * logout entry for each network and enables its tip-of-the-day checkbox only when logged in.
 */
package com.quatanix.love10sms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import com.facebook.Session;

import java.util.HashMap;

public class SettingsFragment extends PreferenceFragment {
	SharedPreferences mSharedPreferences;
	/**
	 * Static and reassigned on every onCreate; the change listeners read them only later, when a
	 * box is toggled.
	 */
	private static SharedPreferences facebookPreferences;
	private static SharedPreferences twitterPreferences; 
	Preference notify_me;
	Preference time;
	Preference facebook_login;
	Preference facebook_logout;
	CheckBoxPreference facebook_qotd;
	Preference twitter_login;
	Preference twitter_logout;
	CheckBoxPreference twitter_qotd;
	Preference about;
	PreferenceScreen preferenceScreen;
	PreferenceCategory socialsCategory;
	static final int TIME_DIALOG_ID = 999;
	HashMap<Integer, Dialog> mDialogs = new HashMap<Integer, Dialog>();
	/**
	 * Set by the one-argument constructor or, after a rebuild, taken from MainActivity in
	 * onActivityCreated.
	 */
	DAO db;

	public SettingsFragment(DAO db) {
		this.db = db;
	}

	/**
	 * Used when the system rebuilds the screen, e.g. after a rotation; db is then the activity's.
	 */
	public SettingsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreate, but db is read only inside listeners fired by the
		// user, and by then this fallback has run.
		if (db == null)
			db = ((MainActivity) getActivity()).db;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls, which return null for keys not yet loaded.
		addPreferencesFromResource(R.xml.preferences);

		// MyPref is the same file SetTimeDialogFragment and TipOfDayFragment read, so the time
		// dialog finds the stored alarmTime there.
		mSharedPreferences = getActivity().getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		
		facebookPreferences = getActivity().getSharedPreferences("facebookPref",
				Context.MODE_PRIVATE);
		
		twitterPreferences = getActivity().getSharedPreferences("twitterPref",
				Context.MODE_PRIVATE);

		// Each key must match one in R.xml.preferences; a missing one leaves its field null, and
		// the listener setup below then throws.
		notify_me = findPreference("notify_me");
		time = findPreference("time");
		facebook_login = findPreference("facebook_login");
		facebook_logout = findPreference("facebook_logout");
		facebook_qotd = (CheckBoxPreference) findPreference("facebook_qotd");
		twitter_login = findPreference("twitter_login");
		twitter_logout = findPreference("twitter_logout");
		twitter_qotd = (CheckBoxPreference) findPreference("twitter_qotd");
		about = findPreference("about");

		socialsCategory = (PreferenceCategory) findPreference("socials");

		preferenceScreen = this.getPreferenceScreen();

		// Add listener for checkbox
		notify_me
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// newValue is the checkbox's Boolean, so equals(true) compares against
						// Boolean.TRUE; for example, ticking it stores "1" in the notify_me
						// column. Returning true lets the checkbox keep its new state.
						if (newValue.equals(true)) {
							db.updateSetting("notify_me", "1");
						} else {
							db.updateSetting("notify_me", "0");
						}
						return true;
					}
				});

		time.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The preferences go into SetTimeDialogFragment's static field, where its time
				// listener saves alarmTime, hour and minute.
				SetTimeDialogFragment dialog = new SetTimeDialogFragment(mSharedPreferences);
						dialog.show(
								getActivity().getSupportFragmentManager(),
								"MyDialogFragment");
				return true;
			}
		});
		
		facebook_login
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						((MainActivity) getActivity()).loginToFacebook();
						// Returning false marks the click as not handled, so the preference's
						// default click handling still runs after the login call.
						return false;
					}
				});

		facebook_logout
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// Logout asks for confirmation. OK unchecks facebook_qotd and then logs
						// out through MainActivity, while CANCEL only closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Do you want to logout from facebook?");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id){
										facebook_qotd.setChecked(false);
										((MainActivity)getActivity()).logoutFromFacebook();
										
									}
								});
						
						builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id){
										
									}
								});
						builder.show();

						return false;
					}
				});
		
				facebook_qotd
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						
						// The flag is kept in facebookPref as share_f_qotd, apart from the
						// checkbox's own stored value. For example, ticking the box writes
						// share_f_qotd=true, and commit() writes it before the method returns.
						Editor editor = facebookPreferences.edit();
						
						if (newValue.equals(true)) {
							editor.putBoolean("share_f_qotd",true);
						   } else {
							   editor.putBoolean("share_f_qotd",false);
						  }
						editor.commit();

						return true;
					}
				});
				
				twitter_login
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						((MainActivity)getActivity()).loginToTwitter();
						return false;
					}
				});

		twitter_logout
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// Same confirmation flow as for Facebook: OK unchecks twitter_qotd and
						// calls logoutFromTwitter, and CANCEL does nothing more.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Do you want to logout from twitter?");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id){
										twitter_qotd.setChecked(false);
										((MainActivity)getActivity()).logoutFromTwitter();

										
									}
								});
						
						builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id){
										
									}
								});
						builder.show();

						return false;
					}
				});
				
				twitter_qotd
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						
						
						// Mirrors the Facebook checkbox, storing share_t_qotd in twitterPref.
						Editor editor = twitterPreferences.edit();
						
						if (newValue.equals(true)) {
							editor.putBoolean("share_t_qotd",true);
						   } else {
							   editor.putBoolean("share_t_qotd",false);
						  }
						editor.commit();
						
						return true;
					}
				});
				
				// when user clicked 'about' preference
				about.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Shows a new AboutFragment dialog on each click, through the activity's
						// fragment manager.
						AboutFragment aboutFragment = new AboutFragment();
						FragmentManager fm = getActivity().getSupportFragmentManager();
						aboutFragment.show(fm.beginTransaction(),
						"about_dialog_fragment_tag");
						return false;
					}
				});

	}
	
	@Override
	public void onResume() {
		// Runs on each return to this screen, so a login or logout finished through MainActivity
		// shows up here.
		super.onResume();
		Session session = Session.getActiveSession();
		// Facebook counts as logged in only if an active session exists, is opened and the
		// isFacebookLogedIn flag in facebookPref is true. For example, an open session whose flag
		// is still false shows the login entry and disables facebook_qotd.
		if (session != null && session.isOpened() && facebookPreferences.getBoolean("isFacebookLogedIn", false)) {
			 // Removing a preference that is not in the category, or adding one that is, does
			 // nothing, so these swaps can safely repeat on every resume.
			 socialsCategory.removePreference(facebook_login);
			 socialsCategory.addPreference(facebook_logout);
			 facebook_qotd.setEnabled(true);
		 }
		else
		{
			socialsCategory.addPreference(facebook_login);
			socialsCategory.removePreference(facebook_logout);
			facebook_qotd.setEnabled(false);
		}
		// Twitter's state comes from MainActivity alone. When it reports no login, the login entry
		// is shown, logout is hidden and twitter_qotd is disabled.
		if (!(((MainActivity)getActivity()).isTwitterLoggedInAlready())){
			 socialsCategory.addPreference(twitter_login);
			 socialsCategory.removePreference(twitter_logout);
			 twitter_qotd.setEnabled(false);
		 }
		else
		{
			socialsCategory.removePreference(twitter_login);
			socialsCategory.addPreference(twitter_logout);
			twitter_qotd.setEnabled(true);
		}
			
		
		
		
	}
	
}
