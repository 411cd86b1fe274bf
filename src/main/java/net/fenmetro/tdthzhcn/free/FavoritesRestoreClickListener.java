/*
 * Redisplays the word stored in the application's history at activity.historyIndex, in the
 * favorites screen's right-hand pane. It unchecks the current list row, copies the history entry's
 * fields into FavoritesActivity's shared fields, renders the HTML and sizes the heading with the
 * same rules as FavoritesItemClickListener's dual-pane path, then sets the favorite icon and the
 * dictionary button. The entry is added to history again. When there is no entry at that index,
 * the activity finishes.
 */
package net.fenmetro.tdthzhcn.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

class FavoritesRestoreClickListener implements View.OnClickListener {
	final FavoritesActivity activity;
	final Button favoriteButton;
	final Button dictionaryButton;
	
	FavoritesRestoreClickListener (FavoritesActivity activity, Button favoriteButton, Button dictionaryButton) {
		this.activity = activity;
		this.favoriteButton = favoriteButton;
		this.dictionaryButton = dictionaryButton;
	}
	public void onClick(View v) {
        MyApplication myapp = (MyApplication)activity.getApplicationContext();
        ListView lv = activity.findViewById(R.id.fav_listView);
    	// The bounds check keeps setItemChecked to valid rows; a negative selectedPosition, such
    	// as a state with no selection, skips the uncheck.
    	if (activity.selectedPosition >= 0 && activity.selectedPosition < lv.getCount()){
        	lv.setItemChecked(activity.selectedPosition, false);
        }
    	
    	// A null entry means there is nothing to restore at historyIndex, and the else branch
    	// finishes the activity.
    	HistoryEntry entry = myapp.getHistoryEntry(activity.historyIndex);
        if (entry != null){
        	activity.descrHtml = entry.getDescrHtml();
			activity.word = entry.getWord();
			activity.caseWord = entry.getCaseWord();
			activity.direction = entry.getDirection();
			activity.dictId = entry.getDictId();
			
			activity.html = myapp.buildHtml(activity.descrHtml, activity.caseWord, true);
    		
    		final WebView webView = activity.findViewById(R.id.fav_webViewHtml);
    		TextView wordhiddenentandzhtextView = activity.findViewById(R.id.fav_wordtextView);
    		
    		webView.loadDataWithBaseURL(null, activity.html, "text/html", "utf-8", "about:blank"); 
            // make the background of the WebView transparent
    		webView.setBackgroundColor(0);
    		
			Float newTextfsize;
			// Long headings are cut to 400 characters plus "..." before display.
			if (activity.caseWord.length() > 400){
	    		wordhiddenentandzhtextView.setText(activity.caseWord.substring(0,400).concat("..."));
				
			}else{
				wordhiddenentandzhtextView.setText(activity.caseWord);
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
			Float fontsize = Float.valueOf(prefs.getString("fontsize", "20")).floatValue();
			
			// Same sizing as the item listener: 50 * fontsize / length, clamped to 10 and fontsize
			// + 2; with fontsize 20, a 10-character word gives 100, capped to 22.
			if (activity.caseWord.length() > 0){
				newTextfsize = 1.0F / activity.caseWord.length() * 50 * fontsize;
			}else{
				newTextfsize = fontsize;
			}
			
			if (newTextfsize > fontsize + 2){
				newTextfsize = fontsize + 2;
			}
			
			if (newTextfsize < 10){
				newTextfsize = Float.valueOf(10);
			}
			
			wordhiddenentandzhtextView.setTextSize(newTextfsize);
			
			// dictId is an Integer; for 0 no favorite lookup runs and the button keeps whatever
			// background it had.
			if (!activity.dictId.equals(0)){
				if (myapp.getDatabase().isFavorite(activity.dictId).equals(true)){
		    		favoriteButton.setBackgroundResource(R.drawable.icon_favorite);
		    	}else{
		    		favoriteButton.setBackgroundResource(R.drawable.icon_favorite_grey);
		    	}
			}
		
			// Restoring counts as a new visit, so the entry is written to history again.
			myapp.getDatabase().addHistory(activity.word, activity.caseWord, activity.direction, activity.dictId, myapp.hasParentIds());
			
			FrameLayout wordlocatebarlayout = activity.findViewById(R.id.fav_wordlocatebar);
			wordlocatebarlayout.setVisibility(View.GONE);
			
			// Locate status "none" hides the dictionary button; any other status shows it.
			String locatestatus = myapp.getLocateStatus(activity.direction);
			if (locatestatus.equals("none")){
				dictionaryButton.setVisibility(View.GONE);
			}else{
				dictionaryButton.setVisibility(View.VISIBLE);
			}
        	
        }else{
        	activity.finish();
        }
	}
}
