/*
 * Drives the message screens through AppDriver against the shipped database of 5635 messages,
 * whose rows read "Message N" (position 4 holds Message 5). It covers the list and its details
 * layer, favourites, search, and adding, editing and deleting the user's own messages. It also
 * checks how new ids are given out and how the count dialog moves START_FROM. Tests that rotate go
 * on with the driver that rotate returns, since the old one holds the destroyed activity.
 */
package com.quatanix.love10sms;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesListShowsEveryMessageAndATapShowsItsDetails() {
		AppDriver app = new AppDriver().menu(1);
		// Picking a screen leaves the menu layer closed.
		assertFalse(MainActivity.mSlidingLayer.isOpened());
		assertEquals(5635, app.list().getCount());
		assertEquals("Message 5", text(app.row(4), R.id.tip_text));

		app.tapRow(4);
		assertTrue(MainActivity.tSlidingLayer.isOpened());
		// The tapped row's text lands in tSlidingLayer's text view, the view inTipsSliderOpen
		// writes when given no rootView.
		assertEquals("Message 5", text(MainActivity.tSlidingLayer, R.id.text));
	}

	@Test
	public void starInTheListTogglesTheFavouriteAndFavoritesListsIt() {
		AppDriver app = new AppDriver().menu(1);
		app.tap(app.row(2).findViewById(R.id.favorite_star));
		// Column 2 of getOneTip holds the favourite flag as "1" or "0", and row 2 is message id 3.
		assertEquals("1", app.activity.db.getOneTip("3").getString(2));

		app.menu(2);
		assertEquals(1, app.list().getCount());
		assertEquals("Message 3", text(app.row(0), R.id.tip_text));
		// The rotation restores Favorites from saved state, and the count shows it is not rebuilt
		// as the full list.
		app = app.rotate();
		assertEquals("turned, Favorites still lists only favourites", 1, app.list().getCount());

		// taking the star off in Favorites reloads it without the message
		app.tap(app.row(0).findViewById(R.id.favorite_star));
		assertEquals("0", app.activity.db.getOneTip("3").getString(2));
		assertTrue(app.screen() instanceof TipsFragment);
		// Once the last favourite goes, the list is left with no adapter at all instead of an
		// empty one.
		assertNull(app.list().getAdapter());
	}

	@Test
	public void searchListsTheMatches() {
		AppDriver app = new AppDriver();
		((EditText) app.activity.findViewById(R.id.inputSearch)).setText("age 5634");
		app.action(R.id.action_search);
		assertEquals(1, app.list().getCount());
		assertEquals("Message 5634", text(app.row(0), R.id.tip_text));
	}

	@Test
	public void addSavesOwnMessageAsFavouriteAndRefusesEmptyText() {
		AppDriver app = new AppDriver().action(R.id.action_add_tip);
		AddOrEditTipDialogFrag dialog = app.fragment("add_tip_dialog_fragment_tag");
		app.tap(dialog.addOrEditTipBtn);
		// Empty text shows a toast and adds nothing, so lastId stays 5635.
		assertEquals("You didn't type anything", ShadowToast.getTextOfLatestToast());
		assertEquals(5635, app.activity.db.lastId());

		// the dialog still adds after the device is turned
		app = app.rotate();
		dialog = app.fragment("add_tip_dialog_fragment_tag");
		dialog.addOrEditTipEt.setText("My own message");
		// favoriteBtn marks the new message as a favourite before it is added.
		app.tap(dialog.favoriteBtn).tap(dialog.addOrEditTipBtn);
		// A new message takes the id after the highest, here 5636.
		Cursor added = app.activity.db.getOneTip("5636");
		assertEquals("My own message", added.getString(1));
		assertEquals("1", added.getString(2));
		// 5636 rows show the list screen reloaded with the new message.
		assertEquals(5636, app.list().getCount());
		assertEquals("Your own Messages has been added successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressEditsAndDeletesOnlyOwnMessages() {
		AppDriver app = new AppDriver();
		// Inserted with favourite "1" before the list opens, so it becomes row 5635 with id 5636.
		app.activity.db.insertTip("Mine", "1");
		app.menu(1).longPressRow(10);
		// Row 10 is a shipped message, so a long press opens no dialog.
		assertNull(app.fragment("delete_edit_tip_dialog_fragment_tag"));

		app.longPressRow(5635);
		EditOrDeleteDialogFrag choice = app.fragment("delete_edit_tip_dialog_fragment_tag");
		app.tap(choice.editTip);
		// Edit replaces the choice with an edit dialog prefilled with the message text.
		AddOrEditTipDialogFrag edit = app.fragment("edit_tip_dialog_fragment_tag");
		assertEquals("Mine", edit.addOrEditTipEt.getText().toString());
		edit.addOrEditTipEt.setText("Mine, edited");
		app.tap(edit.addOrEditTipBtn);
		assertEquals("Mine, edited", app.activity.db.getOneTip("5636").getString(1));
		assertEquals("an edit keeps the favourite", "1", app.activity.db.getOneTip("5636").getString(2));
		assertEquals("Mine, edited", text(app.row(5635), R.id.tip_text));

		// Long press again, then rotate with the choice dialog open; the dialog comes back under
		// its tag and still deletes.
		app.longPressRow(5635);
		app = app.rotate();
		choice = app.fragment("delete_edit_tip_dialog_fragment_tag");
		app.tap(choice.deleteTip);
		// getOneTip returns null once the id is gone.
		assertNull(app.activity.db.getOneTip("5636"));
		assertEquals(5635, app.list().getCount());
	}

	@Test
	public void newOwnMessageTakesTheIdAfterTheHighestEvenAfterADelete() {
		DAO db = new DAO(RuntimeEnvironment.getApplication());
		db.open();
		db.insertTip("First", "0");
		db.insertTip("Second", "0");
		// Deleting 5636 leaves 5637 as the highest id, so the next insert gets 5638 and not the
		// freed 5636.
		db.deleteTip("5636");
		db.insertTip("Third", "0");
		assertEquals("Third", db.getOneTip("5638").getString(1));
	}

	@Test
	public void countChoiceSetsWhereTheListStartsAndIsRemembered() {
		AppDriver app = new AppDriver().action(R.id.action_count_tip);
		CountTipsDialogFrag dialog = app.fragment("count_tips_dialog_fragment_tag");
		((RadioButton) dialog.getView().findViewById(R.id.pager10)).setChecked(true);
		app.settle();
		// START_FROM "900" skips 900 messages: 5635 - 900 = 4735 rows, the first being Message
		// 901.
		assertEquals("900", MainActivity.START_FROM);
		assertEquals(4735, app.list().getCount());
		assertEquals("Message 901", text(app.row(0), R.id.tip_text));
		app.tapRow(0);
		assertEquals("Message 901", text(MainActivity.tSlidingLayer, R.id.text));
		assertNull(app.fragment("count_tips_dialog_fragment_tag"));
		// The choice is saved under checked_coun_from in TipCount.
		assertEquals("900", app.activity.getSharedPreferences("TipCount", Context.MODE_PRIVATE)
				.getString("checked_coun_from", null));

		// the next time, the remembered choice reopens the list from there
		MainActivity.START_FROM = "0";
		// Opening the dialog again is enough to apply the remembered offset.
		app.action(R.id.action_count_tip);
		assertEquals("900", MainActivity.START_FROM);

		// even when the remembered button is one that an update took away
		app.activity.getSharedPreferences("TipCount", Context.MODE_PRIVATE).edit().putInt("checked_coun_res", 1).commit();
		MainActivity.START_FROM = "0";
		app.action(R.id.action_count_tip);
		assertEquals("900", MainActivity.START_FROM);
	}
}
