/*
 * Responds to a tap on a row of the favorites list by loading that word from the application's
 * database and either showing it in the right-hand pane or opening WordActivity. It writes the
 * selection into shared fields of FavoritesActivity (selectedPosition, dictId, word, caseWord,
 * direction, descrHtml, html), which FavoritesRestoreClickListener also reads and overwrites. The
 * word row comes from getWordWithParent or getWord depending on hasParentIds, and the description
 * is taken from "descrblob" through StringDecoder or from the "descr" text column. Every tap adds
 * the word to history, whether or not a row was found.
 */
package net.fenmetro.tdthzhcn.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

class FavoritesItemClickListener implements AdapterView.OnItemClickListener {

	final FavoritesActivity activity;
	/**
	 * Shown or hidden in the dual-pane path according to the locate status of the word's
	 * direction.
	 */
	final Button button;
	
	FavoritesItemClickListener (FavoritesActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	
	public void onItemClick(AdapterView parent, final View view, int position, long id) {
        activity.selectedPosition = position;
        Bundle bundle = new Bundle();
        // wordIds is indexed by list position, so it must hold at least position + 1 entries, one
        // per row.
        activity.dictId = activity.wordIds.get(position);
        
        FrameLayout wordlocatebar = activity.findViewById(R.id.fav_wordlocatebar);
        wordlocatebar.setVisibility(View.GONE);
        
        MyApplication myapp = (MyApplication)activity.getApplicationContext();
        Cursor wordCursor;
        // With parent ids the query also returns a "parentid" column, which is read below and
        // pushed to the application through setParentId.
        if (myapp.hasParentIds()){
        	wordCursor = myapp.getDatabase().getWordWithParent(activity.dictId);
        	
        }else{
	        wordCursor = myapp.getDatabase().getWord(activity.dictId);
        }
        // If no row is found, the activity's word fields keep the previous selection's values, and
        // addHistory and the display below use those.
        if (wordCursor.moveToFirst()){
			int wordcolindex = wordCursor.getColumnIndex("word");
			int casewordcolindex = wordCursor.getColumnIndex("caseword");
			int directioncolindex = wordCursor.getColumnIndex("direction");
			if (myapp.getDatabase().descrIsBlob){
				int descrblobcolindex =  wordCursor.getColumnIndex("descrblob");
				byte[] blobbytes = wordCursor.getBlob(descrblobcolindex);
				StringDecoder decoder = new StringDecoder();
            	activity.descrHtml = decoder.decode(blobbytes);
			
			}else{
				int descrcolindex =  wordCursor.getColumnIndex("descr");
				activity.descrHtml = wordCursor.getString(descrcolindex);
			}
			
			activity.word = wordCursor.getString(wordcolindex);
			activity.caseWord = wordCursor.getString(casewordcolindex);
			activity.direction = wordCursor.getInt(directioncolindex);
			if (myapp.hasParentIds()){
				int parentidcolindex = wordCursor.getColumnIndex("parentid");
				activity.parentId = wordCursor.getInt(parentidcolindex);
				myapp.setParentId(activity.parentId);
			}
		}
        wordCursor.close();
		
		// Runs after the cursor is closed, so history gets the fields just copied into the
		// activity.
		myapp.getDatabase().addHistory(activity.word, activity.caseWord, activity.direction, activity.dictId, myapp.hasParentIds());
		ListView lv = activity.findViewById(R.id.fav_listView);
		lv.setItemChecked(position, true);
    	
		//if dualpane, show html by webview
		if (activity.dualPane == true){
			
			activity.html = myapp.buildHtml(activity.descrHtml, activity.caseWord, true);
			
			final WebView webView = activity.findViewById(R.id.fav_webViewHtml);
			TextView wordhiddenentandzhtextView = activity.findViewById(R.id.fav_wordtextView);
			
			final Animation animShow = AnimationUtils.loadAnimation(this.activity.context,R.anim.slide_right_in);
			LinearLayout rightlinearLayout = activity.findViewById(R.id.fav_rightLinearLayout);
			
			if (rightlinearLayout.getVisibility() != View.VISIBLE) {
				// Start the animation
				rightlinearLayout.startAnimation(animShow);
			}
			rightlinearLayout.setVisibility(View.VISIBLE);
			
			// Headings longer than 400 characters are cut to the first 400 followed by "...".
			if (activity.caseWord.length() > 400){
				wordhiddenentandzhtextView.setText(activity.caseWord.substring(0,400).concat("..."));
			}else{
				wordhiddenentandzhtextView.setText(activity.caseWord);
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
			// The preference is stored as a string and must parse as a float; "20" is used when it
			// is absent.
			Float fontsize = Float.valueOf(prefs.getString("fontsize", "20")).floatValue();
			Float newTextfsize;
			if (activity.caseWord.length() > 0){
				// Size falls as the heading gets longer: 50 * fontsize / length, then clamped to
				// the range 10 to fontsize + 2. With fontsize 20, a 5-character word gives 200,
				// capped to 22; 100 characters give 10; 200 characters give 5, raised to 10; an
				// empty word keeps 20.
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
			
			// The HTML is passed as data with no base URL; "about:blank" is the history URL.
			webView.loadDataWithBaseURL(null, activity.html, "text/html", "utf-8", "about:blank"); 
			// make the background of the WebView transparent
			webView.setBackgroundColor(0);
	    	
	    	Button addfavButton = activity.findViewById(R.id.fav_AddFavButton);
	    	addfavButton.setVisibility(View.VISIBLE);
	    	Button fullscreenButton = activity.findViewById(R.id.fav_FullScreenButton);
	    	fullscreenButton.setVisibility(View.VISIBLE);
	    	
	    	// isFavorite returns a Boolean object, compared with equals(true).
	    	if (myapp.getDatabase().isFavorite(activity.dictId).equals(true)){
	    		addfavButton.setBackgroundResource(R.drawable.icon_favorite);
	    	}else{
	    		addfavButton.setBackgroundResource(R.drawable.icon_favorite_grey);
	    	}
	    	
	    	String locatestatus = myapp.getLocateStatus(activity.direction);
        	if (locatestatus.equals("none")){
        		this.button.setVisibility(View.GONE);
        	}else{
        		this.button.setVisibility(View.VISIBLE);
        	}
		}else{
			bundle.putString("descrhtml", activity.descrHtml);
			bundle.putString("word", activity.word);
			bundle.putString("caseword", activity.caseWord);
			bundle.putInt("direction", activity.direction);
			bundle.putInt("dictid", activity.dictId);
			bundle.putBoolean("camefromwidget", false);
		    
			// Position and the full id list are stored on the application object, where code
			// outside this listener can read them.
			myapp.setWordPosition(position);
	
			// store word list
			myapp.setWordIds(activity.wordIds);
			
			Intent intent = new Intent(activity.getBaseContext(), WordActivity.class);
	    	intent.putExtras(bundle);
	    	// Uses request code 0, so the result is delivered to
	    	// FavoritesActivity.onActivityResult with that code.
	    	activity.startActivityForResult(intent, 0);
		}
	}
}
