package net.fenmetro.tdthzhcn.free;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one word full screen: the page that buildHtml makes from the bundle's descrhtml, headed by
 * its caseword.
 */
public class WordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word);
		// Without extras getExtras() returns null and the reads below throw.
		Bundle bundle = getIntent().getExtras();
		String caseWord = bundle.getString("caseword");
		setTitle(caseWord);

		MyApplication myapp = (MyApplication)getApplicationContext();
		WebView webView = findViewById(R.id.word_webView);
		// hideWord is false because this screen has no separate headword view.
		webView.loadDataWithBaseURL(null, myapp.buildHtml(bundle.getString("descrhtml"), caseWord, false), "text/html", "utf-8", "about:blank");
	}
}
