/*
 * Immutable value that DictionaryDatabase.getHistoryEntry fills from one history row joined with
 * its word; the constructor sets every field once and the getters only read them.
 */
package net.fenmetro.tdthzhcn.free;

/**
 * One history row, with the description of its word.
 */
public class HistoryEntry {

	private final String descrHtml;
	private final String word;
	private final String caseWord;
	private final int direction;
	/**
	 * The words id that the history row points to, which is the key its description was joined on.
	 */
	private final Integer dictId;

	HistoryEntry(String descrHtml, String word, String caseWord, int direction, Integer dictId) {
		this.descrHtml = descrHtml;
		this.word = word;
		this.caseWord = caseWord;
		this.direction = direction;
		this.dictId = dictId;
	}

	public String getDescrHtml() {
		return descrHtml;
	}

	public String getWord() {
		return word;
	}

	public String getCaseWord() {
		return caseWord;
	}

	public int getDirection() {
		return direction;
	}

	public Integer getDictId() {
		return dictId;
	}
}
