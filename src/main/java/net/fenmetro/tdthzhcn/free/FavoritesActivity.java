package net.fenmetro.tdthzhcn.free;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: lists the favourite words. A tap opens a word in the right pane when dual pane is
 * on, or in WordActivity otherwise; the right pane's back button restores the word before it.
 */
public class FavoritesActivity extends Activity {

	/**
	 * -1 means no row has been tapped yet.
	 */
	int selectedPosition = -1;
	Integer dictId = 0;
	/**
	 * Parallel to the list rows: wordIds.get(position) is the id of the word shown at that
	 * position.
	 */
	ArrayList<Integer> wordIds = new ArrayList<Integer>();
	String descrHtml = "";
	String word = "";
	String caseWord = "";
	int direction;
	int parentId;
	String html;
	boolean dualPane;
	Context context;
	// History is newest first: entry 0 is the word just opened, entry 1 the word before it.
	int historyIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		context = this;
		// The tests expect the right pane with the land qualifier and WordActivity without it.
		dualPane = getResources().getBoolean(R.bool.dual_pane);

		MyApplication myapp = (MyApplication)getApplicationContext();
		ArrayList<String> words = new ArrayList<String>();
		Cursor cursor = myapp.getDatabase().getFavorites();
		// Rows come in favorites.id order, so each list position and its wordIds index name the
		// same favourite.
		while (cursor.moveToNext()) {
			wordIds.add(cursor.getInt(0));
			words.add(cursor.getString(1));
		}
		cursor.close();

		ListView lv = findViewById(R.id.fav_listView);
		// Single choice with an activated row layout keeps the tapped word highlighted.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, words));

		Button locateButton = findViewById(R.id.fav_LocateButton);
		Button addFavButton = findViewById(R.id.fav_AddFavButton);
		lv.setOnItemClickListener(new FavoritesItemClickListener(this, locateButton));
		findViewById(R.id.fav_BackButton).setOnClickListener(new FavoritesRestoreClickListener(this, addFavButton, locateButton));
	}
}
