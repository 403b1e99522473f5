/*
 * Starts WatchActivity with the three extras it reads, then checks the top bar text, that the
 * WebView has JavaScript on and loaded the embed URL, and that the back control finishes the
 * screen.
 */
package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

	@Test
	public void showsTitlesLoadsTheEmbedPageAndBackCloses() {
		Intent intent = new Intent().putExtra("vidid", "abc123")
				.putExtra("sname", "Смешарики").putExtra("name", "Пинг-понг");
		WatchActivity activity = Robolectric.buildActivity(WatchActivity.class, intent).setup().get();

		String topbar = ((TextView) activity.findViewById(R.id.topbar)).getText().toString();
		// Only checks that both names appear, so the separator between them can change without
		// failing this.
		assertTrue(topbar, topbar.contains("Смешарики") && topbar.contains("Пинг-понг"));
		WebView video = activity.findViewById(R.id.youtube_view);
		assertTrue(video.getSettings().getJavaScriptEnabled());
		// Robolectric records the last URL passed to loadUrl; the id must appear unchanged after
		// the embed path.
		assertEquals("https://www.youtube.com/embed/abc123", shadowOf(video).getLastLoadedUrl());

		activity.findViewById(R.id.backA).performClick();
		assertTrue(activity.isFinishing());
	}
}
