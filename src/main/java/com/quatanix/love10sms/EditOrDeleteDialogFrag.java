/*
 * Shows a small dialog for one tip with two buttons. Edit dismisses it and opens
 * AddOrEditTipDialogFrag with the same tip values. Delete removes the tip through the DAO, then
 * puts a new TipsFragment into the activity's frame_container and dismisses the dialog. The tip
 * values live in fields that onSaveInstanceState writes to the bundle.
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
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Offers edit or delete for one tip. Its state lives in fields set by the six-argument
 * constructor; when the system rebuilds it with the no-argument constructor, e.g. after a
 * rotation, onCreateView takes them back from the saved state and db from the activity.
 */
public class EditOrDeleteDialogFrag extends DialogFragment {
	Typeface tf;
	TextView title;
	ImageButton editTip;
	ImageButton deleteTip;
	DAO db;
	/**
	 * Not read here except to pass them on: both go to AddOrEditTipDialogFrag, and startFrom also
	 * goes to the rebuilt TipsFragment.
	 */
	String startFrom,addOrEdit;
	String oldTipText,oldTipFavorite,oldTipId;
	public EditOrDeleteDialogFrag(){
		
	}
	public EditOrDeleteDialogFrag(DAO db,String startFrom, String addOrEdit,
			String oldTipId, String oldTipText, String oldTipFavorite) {
		this.db=db;
		this.startFrom=startFrom;
		this.addOrEdit=addOrEdit;
		this.oldTipId=oldTipId;
		this.oldTipText=oldTipText;
		this.oldTipFavorite=oldTipFavorite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_or_delete_dialog,
				container, false);
		// db is not in the bundle, so after a rebuild the hosting activity must be MainActivity
		// for this cast to hold.
		if (savedInstanceState != null) {
			db = ((MainActivity) getActivity()).db;
			startFrom = savedInstanceState.getString("startFrom");
			addOrEdit = savedInstanceState.getString("addOrEdit");
			oldTipId = savedInstanceState.getString("oldTipId");
			oldTipText = savedInstanceState.getString("oldTipText");
			oldTipFavorite = savedInstanceState.getString("oldTipFavorite");
		}
		title = (TextView) rootView.findViewById(R.id.edit_or_delete_tip_title);
		// The font is loaded from the assets again on every view creation and used for the title.
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bauhausm_0.ttf");
		title.setTypeface(tf);

		editTip = (ImageButton) rootView.findViewById(R.id.edit_tip);
		deleteTip = (ImageButton) rootView.findViewById(R.id.delete_tip);

		editTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses this dialog first so only the edit dialog stays shown. The same six
				// values go on, so the editor works on this same tip.
				getDialog().dismiss();
				AddOrEditTipDialogFrag addTipDialog = new AddOrEditTipDialogFrag(db, startFrom, addOrEdit,
						oldTipId, oldTipText, oldTipFavorite);
				addTipDialog.show(getFragmentManager().beginTransaction(),"edit_tip_dialog_fragment_tag");

			}
		});

		deleteTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// deleteTip swallows its own errors, so the list is rebuilt even if nothing was
				// removed.
				db.deleteTip(oldTipId);
				refreshFragment();
			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are the ones onCreateView reads back, so renaming one on only one side loses
		// that value after a rebuild.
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
		// requestFeature has to come before the dialog's content is set, and here it runs before
		// DialogFragment attaches the view.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	public void refreshFragment() {
		// The list is brought up to date after a delete by replacing what frame_container shows
		// with a new TipsFragment, given the same startFrom.
		Fragment fragment = new TipsFragment(1,0,startFrom);
		if (fragment != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			// mark the tips item as selected in the drawer
			MainActivity.mDrawerList.setItemChecked(1, true);
			MainActivity.mDrawerList.setSelection(1);

		} else 
		// error in creating fragment
		{
			Log.e("MainActivity", "Error in creating fragment");
		}
		// commit() only schedules the replace, so this dismiss can run before the new list
		// appears.
		getDialog().dismiss();
		
	}
	}
