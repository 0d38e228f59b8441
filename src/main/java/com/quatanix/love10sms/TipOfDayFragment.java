package com.quatanix.love10sms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the stored tip of the day, either embedded (from "main") or as a dialog (from "dialog").
 * onCreateView uses db, which the two-argument constructor sets, or else the activity's once the
 * system has rebuilt the fragment.
 */
@SuppressLint("NewApi")
public class TipOfDayFragment extends DialogFragment {
	
	Typeface tf;
	TextView titleText;
	Button dismiss;
	SharedPreferences mSharedPreferences;
	LinearLayout mainLayout,titleBar;
	Cursor tipCursor;
	String from;
	DAO db;
	TextView date;
	View rootView;
	
	public TipOfDayFragment(String from) {
		this.from = from;
		System.out.println("in TipOfDayFragment, from: "+from);
	}
	
	public TipOfDayFragment(String from, DAO db) {
		this.from = from;
		this.db = db;
	}

	/**
	 * Used when the system rebuilds the fragment, e.g. after a rotation.
	 */
	public TipOfDayFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			from = savedInstanceState.getString("from");
			db = ((MainActivity) getActivity()).db;
		}
			
		 rootView = inflater.inflate(R.layout.tip_details, container,
				false);
		rootView.setBackgroundResource(R.drawable.list_selector);
		// The trailing space in the pattern is part of the displayed text.
		CharSequence today = DateFormat.format("EEEE, d MMMM yyyy ",new Date().getTime());
		titleBar = (LinearLayout) rootView.findViewById(R.id.titleBar);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.tip_details_ll);
		titleText = (TextView) rootView.findViewById(R.id.titleTxt);
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bauhausm_0.ttf");
	    titleText.setTypeface(tf);
		dismiss = (Button) rootView.findViewById(R.id.dialog_dismiss);
		date = (TextView) rootView.findViewById(R.id.todayDate);
		date.setTypeface(tf);
		
		mSharedPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		String tipID = mSharedPreferences.getString("TipD", "");
		// the id of the current day's tip is kept in the preferences
		
		
		System.out.println("in TipOfDayFragment, mSharedPreferences.getString(TipD): "+tipID);
		System.out.println("in TipOfDayFragment, db: "+db);
		// tipCursor is null when no row has the stored id. inTipsSliderOpen receives it either way.
		tipCursor = db.getOneTip(tipID);
		
		// Any other value of from leaves the date, dismiss button and title bar as the layout
		// defines them.
		if (from.equals("main")){
			mainLayout.setBackgroundResource(R.drawable.pattern_graytip);
			date.setVisibility(View.VISIBLE);
			date.setText(today);
		}
		if (from.equals("dialog"))
		{
			mainLayout.setBackgroundResource(R.color.tip_background);
			dismiss.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
			date.setText(today);
			titleBar.setVisibility(View.VISIBLE);
		}
		
		// setting the tip and its background...
		((MainActivity)getActivity()).inTipsSliderOpen(0,tipCursor,rootView);
		
		dismiss.setOnClickListener(new View.OnClickListener(){
	    	  @Override
	          public void onClick(View v) {
	    		  // The button is made visible only when from is "dialog".
	    		  getDialog().dismiss();
	                 }
	          });
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("from", from);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must run before the content view is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;       
    }

}
