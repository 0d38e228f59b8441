/*
 * Lets the user pick which block of tips the list starts from, using radio buttons in a dialog.
 * Every choice goes through openTipsFrom. That method swaps in a TipsFragment at the chosen offset
 * and records the offset in MainActivity.START_FROM. It also stores the button id and offset in
 * the TipCount preferences. On the next open, the stored button is checked and the same choice is
 * applied again at once.
 */
package com.quatanix.love10sms;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CountTipsDialogFrag extends DialogFragment {

	RadioGroup radioCountTips;
	TextView title;
	Typeface tf;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	ArrayList<HashMap<String, String>> pages;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.count_tips, container, false);
		sharedPreferences = getActivity().getSharedPreferences("TipCount",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// 0 is the default when nothing was stored, and it is the value the first branch below
		// tests for. Stored values are view ids written by openTipsFrom.
		int checkedButtonRes = sharedPreferences.getInt("checked_coun_res", 0);
		String startsFrom = sharedPreferences.getString("checked_coun_from",
				null);
		System.out.println("in CountTipsDialogFrag, checkedButtonRes: "
				+ checkedButtonRes);
		System.out.println("in CountTipsDialogFrag,startsFrom: " + startsFrom);
		// Buttons are checked before the group's listener is attached further down, so these
		// setChecked calls trigger no onCheckedChanged. With no saved choice, pager1 is only
		// marked, not opened.
		if (checkedButtonRes == 0) {
			RadioButton firstButton = ((RadioButton) rootView
					.findViewById(R.id.pager1));// 0
			firstButton.setChecked(true);

		} else {
			// The saved int is a raw view id, valid only for the build that wrote it; after an
			// update it may find no button, and then none is checked.
			RadioButton savedButton = ((RadioButton) rootView
					.findViewById(checkedButtonRes));
			if (savedButton != null)
				savedButton.setChecked(true);
			// Replays the saved choice at once, from inside onCreateView. This replaces the list
			// and dismisses this dialog.
			openTipsFrom(startsFrom, checkedButtonRes);

		}

		radioCountTips = (RadioGroup) rootView.findViewById(R.id.radioPagger);

		title = (TextView) rootView.findViewById(R.id.count_tip_title);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/bauhausm_0.ttf");
		title.setTypeface(tf);
		pages = new ArrayList<HashMap<String, String>>();

		// i takes 0, 100, ..., 900, so pages holds the starts of pager1 to pager10.
		for (int i = 0; i <= 900; i += 100) {
			HashMap<String, String> page = new HashMap<String, String>();
			page.put("start", String.valueOf(i));
			pages.add(page);
		}

		radioCountTips
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// pager1 to pager10 map to pages by index, so pagerk reads pages.get(k-1).
						// For example, pager4 reads pages.get(3), whose start is "300". pager11
						// passes "1000" directly, since the loop stops at 900.
						switch (checkedId) {
						case R.id.pager1:
							openTipsFrom(pages.get(0).get("start"), R.id.pager1);
							break;
						case R.id.pager2:
							openTipsFrom(pages.get(1).get("start"), R.id.pager2);
							break;
						case R.id.pager3:

							openTipsFrom(pages.get(2).get("start"), R.id.pager3);
							break;
						case R.id.pager4:

							openTipsFrom(pages.get(3).get("start"), R.id.pager4);
							break;
						case R.id.pager5:

							openTipsFrom(pages.get(4).get("start"), R.id.pager5);
							break;
						case R.id.pager6:

							openTipsFrom(pages.get(5).get("start"), R.id.pager6);
							break;
						case R.id.pager7:

							openTipsFrom(pages.get(6).get("start"), R.id.pager7);
							break;
						case R.id.pager8:

							openTipsFrom(pages.get(7).get("start"), R.id.pager8);
							break;
						case R.id.pager9:

							openTipsFrom(pages.get(8).get("start"), R.id.pager9);
							break;
						case R.id.pager10:

							openTipsFrom(pages.get(9).get("start"),
									R.id.pager10);
							break;
						case R.id.pager11:

							openTipsFrom("1000", R.id.pager11);
							break;
						}
					}

				});
		return rootView;
	}

	/**
	 * Shows TipsFragment from startFrom, selects drawer item 1 and sets MainActivity.START_FROM.
	 * It then closes the dialog and saves button and start for the next open.
	 */
	public void openTipsFrom(String startFrom, int button) {
		Fragment fragment = new TipsFragment(1, 0, startFrom);

		if (fragment != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();

			fm.beginTransaction().replace(R.id.frame_container, fragment)
					.commit();

			MainActivity.mDrawerList.setItemChecked(1, true);
			MainActivity.mDrawerList.setSelection(1);

		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
		// editor is assigned in onCreateView, so this method needs the view built first. commit
		// writes the button id and offset synchronously, ready for the next open.
		MainActivity.START_FROM = startFrom;
		getDialog().dismiss();
		editor.putInt("checked_coun_res", button);
		editor.putString("checked_coun_from", startFrom);
		editor.commit();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
}
