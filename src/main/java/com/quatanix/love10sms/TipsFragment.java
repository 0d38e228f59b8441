/*
 * Lists tips read through a DAO: type 1 is all tips from a start value, 2 is favorites and 3 is
 * search results for a keyword. The DAO opened in onAttach is handed to the adapter, the edit
 * dialog and MainActivity calls, and onDetach closes it together with the cursor. onCreateView
 * copies each cursor row into a map and binds the maps through TipsAdapter. A tap opens the tip in
 * MainActivity's sliding layer. A long press on a tip whose id is at least 5635 opens an edit or
 * delete dialog. Type, start value and keyword are saved in onSaveInstanceState so a
 * framework-made instance can rebuild the same list.
 */
package com.quatanix.love10sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TipsFragment extends Fragment {

	DAO db;
	ArrayList<HashMap<String, String>> pages;
	HashMap<String, String> map;
	AlertDialog PageDialog;
	String localTipContent, localTipFavorite, localTipID;
	Cursor c;
	/**
	 * Integer so that null can mean "unset"; onCreateView then falls back to 1.
	 */
	Integer tipType, isTIP;
	int itemSelected;
	ListView list;
	String startFrom;
	ArrayList<HashMap<String, String>> tipsList;
	TipsAdapter tipsAdapter;
	String searchKeyWord;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Opened before onCreateView, which queries through it.
		db = new DAO(activity);
		db.open();
	}

	/**
	 * The list's cursor and the DAO opened in onAttach are released here.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		c.close();
		db.closeDatabase();
	}

	/**
	 * No-arg form used when the framework re-creates the fragment. onCreateView then takes the
	 * list's type, start and search words back from the saved state.
	 */
	public TipsFragment() {
	}

	/**
	 * itemSelected is only printed by onCreateView.
	 */
	public TipsFragment(int tipType, int itemSelected, String startFrom) {
		this.tipType = tipType;
		this.itemSelected = itemSelected;
		this.startFrom = startFrom;
	}

	/**
	 * searchKeyWord is read only when tipType is 3.
	 */
	public TipsFragment(int tipType, String searchKeyWord) {
		this.tipType = tipType;
		this.searchKeyWord = searchKeyWord;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tips_fragement, container,
				false);
		// Saved values override the constructor's. itemSelected is not saved, so it is 0 after
		// re-creation.
		if (savedInstanceState != null) {
			tipType = savedInstanceState.getInt("tipType");
			startFrom = savedInstanceState.getString("startFrom");
			searchKeyWord = savedInstanceState.getString("searchKeyWord");
		}

		System.out.println("tipType: " + tipType);
		System.out.println("itemSelected: " + itemSelected);

		// For example, a null type becomes 1, which lists all tips starting from "0".
		if (tipType == null)
			tipType = 1;

		if (tipType != 0) {
			// Only types 1, 2 and 3 run a query.
			switch (tipType) {
			case 1:
				System.out.println("All tips");
				if (startFrom == null)
					c = db.getTips("0");
				else
					c = db.getTips(startFrom);
				break;
			case 2:
				System.out.println("favorite tips");
				c = db.getFavoriteTips();
				System.out.println("in favorite, count_records: "
						+ c.getCount());
				break;
			case 3:
				System.out.println("search result tips, searchKeyWord: "
						+ searchKeyWord);
				c = db.getSearchResult(searchKeyWord);
				System.out.println("search result count_records: "
						+ c.getCount());
				break;
			}
		}
		System.out.println("count_records: " + c.getCount());
		// With no rows, the list gets no adapter or listeners. The do-while reads before it moves,
		// so the cursor must already be on its first row.
		if (c.getCount() != 0) {
			tipsList = new ArrayList<HashMap<String, String>>();
			list = (ListView) rootView.findViewById(R.id.tipList);
			do {
				map = new HashMap<String, String>();
				// Values are taken by column position 0, 1 and 2 but stored under fixed keys that
				// TipsAdapter reads.
				map.put("_id",
						c.getString(c.getColumnIndex(c.getColumnName(0))));
				map.put("tip_content", c.getString(c.getColumnIndex(c
						.getColumnName(1))));
				map.put("tip_favorites", c.getString(c.getColumnIndex(c
						.getColumnName(2))));
				tipsList.add(map);
			} while (c.moveToNext());

			tipsAdapter = new TipsAdapter(getActivity(), tipsList, tipType, db,
					startFrom);
			list.setAdapter(tipsAdapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					map = tipsList.get(position);
					// Uses the cursor's column names as keys, so it finds values only when those
					// names equal the fixed keys used when building the maps.
					localTipID = map.get(c.getColumnName(0));
					localTipContent = map.get(c.getColumnName(1));
					System.out.println("in list select item, tipType: "
							+ tipType);
					System.out.println("in list select item, tipID: "
							+ localTipID);
					System.out.println("in list select item, selectedListPosition: "
							+ position);
					tipsAdapter.notifyDataSetChanged();					
					((MainActivity) getActivity()).inTipsSliderOpen(tipType,db.getOneTip(localTipID), null);
					// If the tip layer is closed it opens. Otherwise the other sliding layer,
					// mSlidingLayer, is closed.
					if (!MainActivity.tSlidingLayer.isOpened()) {
						MainActivity.tSlidingLayer.openLayer(true);
					} else
						MainActivity.mSlidingLayer.closeLayer(true);
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long arg3) {
					map = tipsList.get(position);
					localTipID = map.get(c.getColumnName(0));
					localTipContent = map.get(c.getColumnName(1));
					localTipFavorite = map.get(c.getColumnName(2));

					System.out.println("in list long select item, localTipID: "
							+ localTipID);
					System.out
							.println("in list long select item, localTipContent: "
									+ localTipContent);
					System.out
							.println("in list long select item, localTipFavorite: "
									+ localTipFavorite);

					// parseInt throws on an id that is not a number. Ids below 5635 get no dialog.
					if (Integer.parseInt(localTipID) >= 5635) {
						EditOrDeleteDialogFrag editOrDeleteTipDialog = new EditOrDeleteDialogFrag(
								db, startFrom, "edit", localTipID,
								localTipContent, localTipFavorite);
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						editOrDeleteTipDialog.show(fm,
								"delete_edit_tip_dialog_fragment_tag");
						return true;
					}
					// A long press that opens no dialog is reported as not consumed.
					return false;
				}
			});
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putInt unboxes tipType, which onCreateView has already set to a non-null value.
		outState.putInt("tipType", tipType);
		outState.putString("startFrom", startFrom);
		outState.putString("searchKeyWord", searchKeyWord);
	}
}
