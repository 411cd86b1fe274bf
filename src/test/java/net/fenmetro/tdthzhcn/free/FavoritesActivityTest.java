/*
 * Robolectric tests for the favorites screen on a real dictionary.db: fillDictionary adds three
 * words and the favorites 2 and 1, then most tests open FavoritesActivity and click a list row
 * through tap. Tests under the land qualifier check the right pane, its headword, page and icons
 * and the history walk of its Back button; the others check the list order, the single-pane
 * hand-off to WordActivity and the encoded-description path.
 */
package net.fenmetro.tdthzhcn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	/**
	 * new char[450] is all '\0', which replace turns into 450 'x', longer than the 400 characters
	 * the headword keeps.
	 */
	static final String LONG_WORD = new String(new char[450]).replace('\0', 'x');

	MyApplication app;
	SQLiteDatabase db;

	@Before
	public void fillDictionary() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		db = app.getDatabase().getWritableDatabase();
		// Favorites are added as 2 then 1, so only ordering by favorites.id, not by word id, puts
		// Hello first; word 3 is not a favorite and serves as an older history entry.
		word(2, "hello", "Hello", 0, "<b>greeting</b>");
		word(1, "long", LONG_WORD, 1, "<i>long</i>");
		word(3, "old", "Old", 1, "<u>old</u>");
		db.execSQL("INSERT INTO favorites (wordid) VALUES (2), (1)");
	}

	void word(int id, String word, String caseWord, int direction, String descr) {
		db.execSQL("INSERT INTO words (id, word, caseword, direction, descr) VALUES (?, ?, ?, ?, ?)", new Object[] {id, word, caseWord, direction, descr});
	}

	/**
	 * setupActivity runs onCreate through resume, so the list is filled before the click; position
	 * follows the favorites order, 0 for Hello and 1 for the long word.
	 */
	FavoritesActivity tap(int position) {
		FavoritesActivity activity = Robolectric.setupActivity(FavoritesActivity.class);
		shadowOf((ListView) activity.findViewById(R.id.fav_listView)).performItemClick(position);
		return activity;
	}

	long historyRows() {
		return DatabaseUtils.queryNumEntries(db, "history");
	}

	String page(FavoritesActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.fav_webViewHtml)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The drawable resource a view's background was built from, which tells which favorite icon is
	 * showing.
	 */
	int background(FavoritesActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsFavoritesInTheOrderAdded() {
		FavoritesActivity activity = Robolectric.setupActivity(FavoritesActivity.class);
		ListView lv = activity.findViewById(R.id.fav_listView);
		assertEquals(2, lv.getCount());
		assertEquals("Hello", lv.getItemAtPosition(0));
		assertEquals(LONG_WORD, lv.getItemAtPosition(1));
		assertEquals(Arrays.asList(2, 1), activity.wordIds);
	}

	/**
	 * Under land, dual_pane is true here, so the tap fills the right pane instead of starting
	 * WordActivity.
	 */
	@Test
	@Config(qualifiers = "land")
	public void tapShowsTheWordInTheRightPane() {
		FavoritesActivity activity = tap(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_rightLinearLayout).getVisibility());
		TextView headword = activity.findViewById(R.id.fav_wordtextView);
		assertEquals("Hello", headword.getText().toString());
		assertEquals(22f, headword.getTextSize(), 0.01);
		assertEquals(app.buildHtml("<b>greeting</b>", "Hello", true), page(activity));
		assertEquals(R.drawable.icon_favorite, background(activity, R.id.fav_AddFavButton));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_AddFavButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_LocateButton).getVisibility());
		// The history table starts with no rows from fillDictionary, so exactly one row is written
		// by opening the word.
		assertEquals(1, historyRows());
	}

	@Test
	@Config(qualifiers = "land")
	public void longWordIsCutAndSmallAndCantBeLocated() {
		FavoritesActivity activity = tap(1);
		TextView headword = activity.findViewById(R.id.fav_wordtextView);
		assertEquals(LONG_WORD.substring(0, 400) + "...", headword.getText().toString());
		assertEquals(10f, headword.getTextSize(), 0.01);
		assertEquals(View.GONE, activity.findViewById(R.id.fav_LocateButton).getVisibility());
	}

	@Test
	public void tapOpensWordActivityInSinglePane() {
		FavoritesActivity activity = tap(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("<b>greeting</b>", intent.getStringExtra("descrhtml"));
		// dictid carries the word's id, 2 for Hello, not its list position 0.
		assertEquals(2, intent.getIntExtra("dictid", 0));
		assertEquals(1, historyRows());

		WordActivity word = Robolectric.buildActivity(WordActivity.class, intent).setup().get();
		String page = shadowOf((WebView) word.findViewById(R.id.word_webView)).getLastLoadDataWithBaseURL().data;
		assertEquals(app.buildHtml("<b>greeting</b>", "Hello", false), page);
		assertTrue(page.indexOf("Hello") < page.indexOf("greeting"));
	}

	@Test
	@Config(qualifiers = "land")
	public void backRestoresTheWordBefore() {
		// Seeds an older row for word 3 so that, after the tap adds Hello's row as entry 0, entry
		// 1 is Old, the entry historyIndex 1 fetches.
		app.getDatabase().addHistory("old", "Old", 1, 3, false);
		FavoritesActivity activity = tap(0);
		activity.findViewById(R.id.fav_BackButton).performClick();

		assertEquals("Old", ((TextView) activity.findViewById(R.id.fav_wordtextView)).getText().toString());
		assertEquals(app.buildHtml("<u>old</u>", "Old", true), page(activity));
		// Old, id 3, is not among the favorites, hence the grey icon.
		assertEquals(R.drawable.icon_favorite_grey, background(activity, R.id.fav_AddFavButton));
		assertEquals(View.GONE, activity.findViewById(R.id.fav_LocateButton).getVisibility());
		// The seeded row and the tap's make two, so Back wrote the third when it restored Old.
		assertEquals(3, historyRows());
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void backWithoutAWordBeforeFinishes() {
		FavoritesActivity activity = tap(0);
		activity.findViewById(R.id.fav_BackButton).performClick();
		// With only the tap's row there is no entry 1, so Back finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void encodedDescriptionsGoThroughStringDecoder() {
		// onOpen detects these columns only when the database opens, hence the close and reopen
		// below.
		db.execSQL("ALTER TABLE words ADD COLUMN descrblob BLOB");
		db.execSQL("ALTER TABLE words ADD COLUMN parentid INTEGER");
		// The test needs only that decoding these bytes differs from the descr text, as the
		// assertNotEquals below checks.
		byte[] blob = "#<b>coded</b>                       ".getBytes();
		db.execSQL("UPDATE words SET descrblob = ?, parentid = 7 WHERE id = 2", new Object[] {blob});
		// getDatabase keeps the same helper; closing it makes the next getWritableDatabase reopen
		// it and run onOpen again.
		app.getDatabase().close();
		db = app.getDatabase().getWritableDatabase();

		FavoritesActivity activity = tap(0);
		// The expected text comes from StringDecoder itself, so the test checks that the
		// description passes through it, not any particular decoded text.
		String decoded = new StringDecoder().decode(blob.clone());
		assertNotEquals("<b>greeting</b>", decoded);
		assertEquals(decoded, activity.descrHtml);
		// parentid 7 was set only on word 2, the word tapped.
		assertEquals(7, activity.parentId);
	}
}
