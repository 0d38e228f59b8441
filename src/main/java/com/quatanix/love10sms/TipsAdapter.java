/*
 * Shows tip rows (maps keyed "_id", "tip_content" and "tip_favorites") in a list, each with its
 * text in a font loaded from assets and a star that reflects whether the tip is a favorite.
 * Tapping a star flips the flag, stores it through the shared DAO and in the row map. When a
 * favorite is cleared under tip type 1 or 2, the frame container is replaced with a new
 * TipsFragment of that type and drawer item 1 is checked. The fields tipRow, isFavorite and tipID
 * are shared by all rows and hold whichever row was bound or tapped last.
 */
package com.quatanix.love10sms;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TipsAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every adapter instance shares the inflater the latest constructor fetched.
	 */
	private static LayoutInflater inflater = null;
	Typeface tf;
	HashMap<String, String> tipRow;
	String tipID, isFavorite, tipText;
	int selectedTipType;
	Context context;
	DAO db;
	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedPosition = -1;
	String startFrom;

	public TipsAdapter(FragmentActivity a,
			ArrayList<HashMap<String, String>> d, int selectedTipType, DAO db,
			String startFrom) {

		activity = a;
		data = d;
		this.context = a;
		this.selectedTipType = selectedTipType;
		this.db = db;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.startFrom = startFrom;
		System.out.println("in TipsAdapter, selectedTipType: "
				+ selectedTipType);
		System.out.println("in TipsAdapter, startFrom: " + startFrom);
	}

	/**
	 * Swaps in the new list reference and redraws every visible row from it.
	 */
	public void updateResults(ArrayList<HashMap<String, String>> d) {
		data = d;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int selectedPosition) {
		mSelectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflates only when the list offers no recycled row to reuse.
		if (convertView == null)
			vi = inflater.inflate(R.layout.tip_list_row, null);
		TextView tipContent = (TextView) vi.findViewById(R.id.tip_text);
		final ImageView favStar = (ImageView) vi
				.findViewById(R.id.favorite_star);
		// The font file is read from assets on every bind.
		tf = Typeface.createFromAsset(activity.getAssets(),
				"fonts/bauhausm_0.ttf");
		tipContent.setTypeface(tf);
		tipRow = data.get(position);
		// A row lacking "tip_favorites" or "tip_content" fails here with a NullPointerException on
		// trim.
		isFavorite = tipRow.get("tip_favorites").trim();
		tipText = tipRow.get("tip_content").trim();
		tipContent.setText(tipText);

		// Only the exact string "0" shows the empty star; any other value shows it filled.
		if (isFavorite.equals("0"))
			favStar.setBackgroundResource(R.drawable.tips_star_off);
		else
			favStar.setBackgroundResource(R.drawable.tips_star_on);

		favStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-read at click time because tipRow and isFavorite are shared fields that later
				// getView calls overwrite.
				tipRow = data.get(position);
				tipID = tipRow.get("_id").trim();
				isFavorite = tipRow.get("tip_favorites").trim();

				System.out.println("in favStar, isFavorite: " + isFavorite);
				System.out.println("in favStar, tipID: " + tipID);

				// Toggle: "0" becomes "1" with the star on; any other value becomes "0" with the
				// star off.
				if (isFavorite.equals("0")) {
					isFavorite = "1";
					favStar.setBackgroundResource(R.drawable.tips_star_on);
				} else {
					isFavorite = "0";
					favStar.setBackgroundResource(R.drawable.tips_star_off);
				}

				db.addOrRemoveFavorites(tipID, isFavorite);
				// keep the row data in step with the stored favorite state
				tipRow.put("tip_favorites", isFavorite);
				Fragment fragment = null;
				// For example, with type 2 (favorites) and "1" becoming "0", a new TipsFragment(2,
				// 0, startFrom) reloads the list. Setting a favorite leaves fragment null and
				// falls to the log branch.
				if (selectedTipType == 2 && isFavorite.equals("0"))
				{
					fragment = new TipsFragment(2, 0, startFrom);
				}				
				if (selectedTipType == 1 && isFavorite.equals("0"))
				{
					fragment = new TipsFragment(1, 0, startFrom);
				}
				if (fragment != null) {
					FragmentManager fm = activity.getSupportFragmentManager();
					fm.beginTransaction().replace(R.id.frame_container, fragment).commit();					
					// Keeps drawer item 1 checked and in view after the swap.
					MainActivity.mDrawerList.setItemChecked(1, true);
					MainActivity.mDrawerList.setSelection(1);					
				} else {
					// error in creating fragment
					Log.e("MainActivity", "Error in creating fragment");
				}
			}
		});
		return vi;
	}
}
