package net.fenmetro.tdthzhcn.free;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds the dictionary database and what the screens share: the word list and position that
 * WordActivity pages through, and the parent of the last word opened.
 */
public class MyApplication extends Application {

	private DictionaryDatabase database;
	private int parentId;
	private int wordPosition;
	private ArrayList<Integer> wordIds = new ArrayList<Integer>();

	/**
	 * Created on first use and then shared, so every screen sees the same open helper and the same
	 * column flags.
	 */
	public DictionaryDatabase getDatabase() {
		if (database == null) {
			database = new DictionaryDatabase(this);
		}
		return database;
	}

	/**
	 * Reflects the words table as it was at the last open.
	 */
	public boolean hasParentIds() {
		return getDatabase().hasParentIds;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setWordPosition(int wordPosition) {
		this.wordPosition = wordPosition;
	}

	public void setWordIds(ArrayList<Integer> wordIds) {
		this.wordIds = wordIds;
	}

	/**
	 * The page a WebView loads for a word. With hideWord the headword is left out, since the right
	 * pane shows it in its own TextView.
	 */
	public String buildHtml(String descrHtml, String caseWord, boolean hideWord) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		if (!hideWord) {
			// The headword is plain text and is escaped, while descrHtml is appended as markup.
			html.append("<h2>").append(TextUtils.htmlEncode(caseWord)).append("</h2>");
		}
		return html.append(descrHtml).append("</body></html>").toString();
	}

	/**
	 * The locate status of a direction; "none" when its words can't be located.
	 */
	public String getLocateStatus(int direction) {
		// The direction indexes the locate_status array; a direction past its end throws
		// ArrayIndexOutOfBoundsException.
		return getResources().getStringArray(R.array.locate_status)[direction];
	}

	/**
	 * The history row at index, newest first, or null when there is none.
	 */
	public HistoryEntry getHistoryEntry(int index) {
		return getDatabase().getHistoryEntry(index);
	}
}
