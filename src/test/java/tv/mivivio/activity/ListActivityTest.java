/*
 * Opens ListActivity with the id, title and picture URL it reads from its intent, then uses
 * Background to choose when its loads run. Calling settle gives the finished screen; calling
 * runBackgroundWork and idling the main looper step by step shows which list each grid holds
 * between loads. The tests cover the landscape layout, padding of both grids, the stored
 * recommendation list, the error dialog, and where taps on episodes, recommendations and close
 * controls lead.
 */
package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.mivivio.Background;
import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	/**
	 * Built with each test instance, so its executor is in place before open() starts the
	 * activity's tasks.
	 */
	final Background background = new Background();

	/**
	 * setup() runs create, start and resume, so on return the activity's tasks are queued but none
	 * has run.
	 */
	ListActivity open(String id, String picture) {
		Intent intent = new Intent().putExtra("id", id).putExtra("title", "Смешарики")
				.putExtra("image", "http://catalog.example/VDPublic/GetFile/" + picture);
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	@Test
	public void opensInLandscapeWithThePlaceholderPictureUntilItsOwnLoads() {
		// The picture is one that no other test loads: the image helper keeps what it loaded.
		ListActivity activity = open("3", "c3big.png");

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ImageView picture = activity.findViewById(R.id.imageView6);
		// Before any load the picture is the ttbg resource; getCreatedFromResId gives -1 once the
		// drawable was not built from a resource, as after the loaded picture replaces it.
		assertEquals(R.drawable.ttbg, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// The episode grid already has 9 cells before anything loads.
		assertEquals(9, activity.gv1.getAdapter().getCount());
		background.settle();
		assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fillsRecommendationsAndEpisodesPaddedToWholeRows() {
		ListActivity activity = open("1", "c1big.png");
		background.settle();

		assertEquals(Arrays.asList("Смешарики", "Фиксики", ""), Background.titles(activity.gv2));
		List<String> episodes = Background.titles(activity.gv1);
		// Ten episodes followed by two blank cells make 12.
		assertEquals(12, episodes.size());
		assertEquals("Пинг-понг", episodes.get(0));
		assertEquals("Кар-Карыч рассказывает", episodes.get(9));
		assertEquals(Arrays.asList("", ""), episodes.subList(10, 12));
		ListAdapter cells = activity.gv1.getAdapter();
		// Cell 10 is built on a view that showed episode 0; the blank cell must hide that recycled
		// name instead of keeping it.
		View recycled = cells.getView(10, cells.getView(0, null, activity.gv1), activity.gv1);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void theGridsKeepWhatTheyShowUntilEachLoadHandsItsListOver() {
		// A stored recommendation list under popep is what gv2 shows before the network answers.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("popep", "{\"RecommendedCollectionEpisodes\":[{\"Collection\":{"
						+ "\"CollectionId\":\"7\",\"Title\":\"Сохранённая\",\"ThumbnailImageUrl\":\"\"}}]}")
				.commit();
		ListActivity activity = open("1", "c1big.png");

		// After the background work alone, the fresh list is held back until its callback runs, so
		// gv2 still shows the stored entry padded to 3.
		background.runBackgroundWork();
		assertEquals(Arrays.asList("Сохранённая", "", ""), Background.titles(activity.gv2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Смешарики", "Фиксики", ""), Background.titles(activity.gv2));
		// This runs the episode load, which was queued only when the recommendations callback ran;
		// its result is not handed over until the looper idles, so gv1 keeps its 9 initial cells.
		background.runBackgroundWork();
		assertEquals(9, activity.gv1.getAdapter().getCount());
		background.settle();
		assertEquals(12, activity.gv1.getAdapter().getCount());
	}

	@Test
	public void anUnknownCollectionEndsInTheErrorDialog() {
		// The server answers 404 for a CollectionId it doesn't know, and that failed load ends in
		// the connection-error dialog.
		open("404", "c1big.png");
		background.settle();

		assertEquals("Ошибка соединения с сервером",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void showsItsTitleOverTheBackgroundAndATappedEpisodeOpensTheWatchScreen() {
		ListActivity activity = open("1", "c1big.png");
		background.settle();

		assertEquals("Смешарики", activity.tv1.getText().toString());
		assertTrue(activity.mbg.getBackground() instanceof BitmapDrawable);
		// Positions are 0-based: 1 is the second episode, while 11 is a blank cell that must start
		// nothing.
		activity.gv1.performItemClick(null, 1, 0);
		Intent watch = shadowOf(activity).getNextStartedActivity();
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("smesh02", watch.getStringExtra("vidid"));
		assertEquals("Смешарики", watch.getStringExtra("sname"));
		assertEquals("Азбука здоровья", watch.getStringExtra("name"));
		activity.gv1.performItemClick(null, 11, 0);
		// getNextStartedActivity removes the intent it returns, so null here means the blank-cell
		// tap started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aTappedRecommendationReplacesThisScreenWithItsCollection() {
		ListActivity activity = open("1", "c1big.png");
		background.settle();

		// Position 1 is the second recommendation; it opens a new ListActivity for that collection
		// and finishes this one.
		activity.gv2.performItemClick(null, 1, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals("Фиксики", next.getStringExtra("title"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageView3AndLinearLayout1EachCloseTheScreen() {
		for (int control : new int[] { R.id.imageView3, R.id.linearLayout1 }) {
			// A fresh activity for each control, since the first click already finishes the one it
			// was made on.
			ListActivity activity = open("1", "c1big.png");
			activity.findViewById(control).performClick();
			assertTrue(activity.isFinishing());
		}
	}
}
