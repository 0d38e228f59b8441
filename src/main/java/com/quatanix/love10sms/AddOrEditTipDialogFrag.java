/*
 * Lets the user write a new tip or change an existing one in a dialog. The mode string addOrEdit
 * comes from a constructor or from saved state, and it sets the title, the button image and
 * whether the star shows. "add" means add mode, and any other value is treated as edit. The OK
 * button writes through db with insertTip or updateTip, then calls refreshFragment.
 * onSaveInstanceState and onCreateView carry the string fields through a Bundle under matching
 * keys.
 */
package com.quatanix.love10sms;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class AddOrEditTipDialogFrag extends DialogFragment {

	TextView title;
	EditText addOrEditTipEt;
	ImageButton addOrEditTipBtn;
	ImageButton favoriteBtn;
	ImageButton cancelBtn;
	/**
	 * Favorite flag as text, "0" or "1", flipped by the star in add mode and passed to insertTip.
	 * It is not among the saved keys, so a rebuilt dialog starts again at "0".
	 */
	String favorite = "0";
	Typeface tf;
	String addedTip;
	DAO db;
	String startFrom;
	String addOrEdit;
	String oldTipId;
	String oldTipText;
	String oldTipFavorite;

	/**
	 * Used when the system rebuilds the dialog, e.g. after a rotation: onCreateView then takes the
	 * fields back from the saved state and db from the activity.
	 */
	public AddOrEditTipDialogFrag() {
		super();
	}

	
	/**
	 * Add-mode constructor. The oldTip fields stay null, and only the edit paths read them.
	 */
	public AddOrEditTipDialogFrag(DAO db, String startFrom,
			String addOrEdit) {
		super();
		this.db = db;
		this.startFrom = startFrom;
		this.addOrEdit = addOrEdit;
	}


	/**
	 * Edit-mode constructor. oldTipId picks the row for updateTip, oldTipText fills the text box,
	 * and oldTipFavorite is written back as it was.
	 */
	public AddOrEditTipDialogFrag(DAO db, String startFrom,
			String addOrEdit, String oldTipId, String oldTipText, String oldTipFavorite) {
		super();
		this.db = db;
		this.startFrom = startFrom;
		this.addOrEdit = addOrEdit;
		this.oldTipId = oldTipId;
		this.oldTipText = oldTipText;
		this.oldTipFavorite = oldTipFavorite;
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.add_edit_tip, container, false);
		// A non-null bundle means the system rebuilt the dialog. db cannot go into a Bundle, so it
		// is taken from the hosting activity, which has to be a MainActivity for the cast to
		// succeed.
		if (savedInstanceState != null) {
			db = ((MainActivity) getActivity()).db;
			startFrom = savedInstanceState.getString("startFrom");
			addOrEdit = savedInstanceState.getString("addOrEdit");
			oldTipId = savedInstanceState.getString("oldTipId");
			oldTipText = savedInstanceState.getString("oldTipText");
			oldTipFavorite = savedInstanceState.getString("oldTipFavorite");
		}

		title = (TextView) rootView.findViewById(R.id.add_tip_title);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/bauhausm_0.ttf");
		title.setTypeface(tf);
		addOrEditTipEt = (EditText) rootView.findViewById(R.id.add_tip_et);
		
		addOrEditTipBtn = (ImageButton) rootView.findViewById(R.id.ok_add);
		favoriteBtn = (ImageButton) rootView.findViewById(R.id.favorite_add);
		cancelBtn = (ImageButton) rootView.findViewById(R.id.cancel_add);
		
		// addOrEdit must be non-null by now, set either by a constructor with arguments or by the
		// saved bundle.
		if(addOrEdit.equals("add")){
			title.setText("Add new Messages");
			addOrEditTipEt.setHint("Enter your own Messages");
			addOrEditTipBtn.setBackgroundResource(R.drawable.add_tip_button);
		}else{
			title.setText("Edit Tip");
			addOrEditTipEt.setText(oldTipText);
			addOrEditTipBtn.setBackgroundResource(R.drawable.ok_button);
			// Edit mode hides the star, so the favorite state cannot change while editing.
			favoriteBtn.setVisibility(View.GONE);
		}
		
		
		addOrEditTipBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addedTip = addOrEditTipEt.getText().toString();
				if(addOrEdit.equals("add")){
					// In add mode, an empty box only shows a toast and leaves the dialog open. Any
					// other text, even blank spaces, is inserted with the current favorite flag.
					if (!addedTip.equals("")) {
						db.insertTip(addedTip, favorite);
						refreshFragment("Your own Messages has been added successfully");
					} else {
						Toast.makeText(getActivity(),
								"You didn't type anything", Toast.LENGTH_LONG)
								.show();
					}
				}else{
					// The star is hidden in edit mode, so the tip keeps the favorite state it had.
					db.updateTip(oldTipId, addedTip, oldTipFavorite);
					refreshFragment("Your own Messages has been updated successfully");
				}
				
			}
		});

		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks do nothing outside add mode. In add mode each click flips favorite and
				// swaps the star image to match: "0" becomes "1" with star_on, and "1" becomes "0"
				// with star_off.
				if(addOrEdit.equals("add")){
				if (favorite.equals("0")) {
					favorite = "1";
					favoriteBtn.setBackgroundResource(R.drawable.star_on);
				} else {
					favorite = "0";
					favoriteBtn.setBackgroundResource(R.drawable.star_off);
				}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the getString calls in onCreateView. db is not saved,
		// because the activity supplies it again.
		super.onSaveInstanceState(outState);
		outState.putString("startFrom", startFrom);
		outState.putString("addOrEdit", addOrEdit);
		outState.putString("oldTipId", oldTipId);
		outState.putString("oldTipText", oldTipText);
		outState.putString("oldTipFavorite", oldTipFavorite);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
 }
	
	/**
	 * Shows a fresh TipsFragment starting at startFrom so the list reflects the change. It then
	 * highlights drawer item 1, closes this dialog and shows toastText.
	 */
	public void refreshFragment(String toastText) {
		// Replacing the content of frame_container with a new TipsFragment at startFrom shows the
		// list again, so the added or edited tip appears.
		Fragment fragment = new TipsFragment(1, 0,startFrom);

		if (fragment != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();

			fm.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			MainActivity.mDrawerList.setItemChecked(1, true);
			MainActivity.mDrawerList.setSelection(1);
	

		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
		
		getDialog().dismiss();
		Toast.makeText(getActivity(), toastText,
				Toast.LENGTH_LONG).show();
	}

}
