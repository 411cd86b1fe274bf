package net.fenmetro.tdthzhcn.free;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The dictionary: words, favorites (word ids, in the order they were added) and history (newest
 * last). A words table that holds a descrblob column keeps its descriptions encoded, for
 * StringDecoder; one with a parentid column links each word to its parent.
 */
public class DictionaryDatabase extends SQLiteOpenHelper {

	public boolean descrIsBlob;
	boolean hasParentIds;

	DictionaryDatabase(Context context) {
		super(context, "dictionary.db", null, 1);
		// Opening here runs onOpen at once, so descrIsBlob and hasParentIds are set before any
		// query picks its description column.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, direction INTEGER, descr TEXT)");
		db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, wordid INTEGER)");
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, caseword TEXT, direction INTEGER, dictid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// LIMIT 0 returns no rows, only the column names. The flags follow the words table as it
		// was when last opened, so a column added later is seen only after the helper is closed
		// and opened again.
		Cursor columns = db.rawQuery("SELECT * FROM words LIMIT 0", null);
		descrIsBlob = columns.getColumnIndex("descrblob") >= 0;
		hasParentIds = columns.getColumnIndex("parentid") >= 0;
		columns.close();
	}

	private String descrColumn() {
		return descrIsBlob ? "descrblob" : "descr";
	}

	/**
	 * Every value is bound as its String.valueOf text, so a null value binds as the text "null".
	 */
	private String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	public Cursor getWord(int id) {
		return getReadableDatabase().rawQuery("SELECT id, word, caseword, direction, " + descrColumn() + " FROM words WHERE id = ?", args(id));
	}

	public Cursor getWordWithParent(int id) {
		return getReadableDatabase().rawQuery("SELECT id, word, caseword, direction, " + descrColumn() + ", parentid FROM words WHERE id = ?", args(id));
	}

	/**
	 * Favourite word ids and their casewords, in the order they were added.
	 */
	public Cursor getFavorites() {
		return getReadableDatabase().rawQuery("SELECT words.id, words.caseword FROM favorites JOIN words ON words.id = favorites.wordid ORDER BY favorites.id", null);
	}

	/**
	 * True when at least one favorites row holds the id; never null.
	 */
	public Boolean isFavorite(int id) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE wordid = ?", args(id));
		boolean favorite = cursor.moveToFirst();
		cursor.close();
		return favorite;
	}

	public void addHistory(String word, String caseWord, int direction, int dictId, boolean hasParentIds) {
		getWritableDatabase().execSQL("INSERT INTO history (word, caseword, direction, dictid) VALUES (?, ?, ?, ?)", args(word, caseWord, direction, dictId));
	}

	/**
	 * The history row at index, newest first, with its word's description; null when there is none.
	 */
	public HistoryEntry getHistoryEntry(int index) {
		// LEFT JOIN keeps history rows whose dictid matches no word; their description is null.
		// Rows go newest first, so with history ids 1, 2 and 3, index 0 is id 3 and index 1 is id
		// 2.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT history.word, history.caseword, history.direction, history.dictid, words." + descrColumn()
				+ " FROM history LEFT JOIN words ON words.id = history.dictid ORDER BY history.id DESC LIMIT 1 OFFSET ?", args(index));
		HistoryEntry entry = null;
		if (cursor.moveToFirst()) {
			// Column 4 is whichever description column descrColumn chose, so it is read as a blob
			// exactly when descrIsBlob is set.
			String descrHtml = descrIsBlob ? new StringDecoder().decode(cursor.getBlob(4)) : cursor.getString(4);
			entry = new HistoryEntry(descrHtml, cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
		}
		cursor.close();
		return entry;
	}
}
