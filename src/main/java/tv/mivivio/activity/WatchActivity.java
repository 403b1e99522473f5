/*
 * Plays one video: the extras name the series and episode for the top bar and give the id appended
 * to the YouTube embed URL, which a WebView loads with JavaScript on. The back control finishes
 * the activity.
 */
package tv.mivivio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import tv.mivivio.R;

public class WatchActivity extends Activity {
	WebView youtube;
	TextView topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch);
		// If the activity is launched without extras, getExtras() returns null and the lines below
		// throw.
		Bundle extras = getIntent().getExtras();
		topbar = findViewById(R.id.topbar);
		topbar.setText(extras.getString("sname") + " - " + extras.getString("name"));
		findViewById(R.id.backA).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		youtube = findViewById(R.id.youtube_view);
		youtube.getSettings().setJavaScriptEnabled(true);
		youtube.loadUrl("https://www.youtube.com/embed/" + extras.getString("vidid"));
	}
}
