/*
 * Runs MainActivity under Robolectric, holding its loads in Background to check what the three
 * grids, the spinner and the error dialog show before, between and after the loads. Stored lists
 * in the default SharedPreferences are seeded to test the start without a spinner. A SOCKS proxy
 * on a closed port is set to make every connection fail. A screen qualifier picks the second
 * layout. The last test checks the collection each tapped cell opens.
 */
package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tv.mivivio.Background;
import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final Background background = new Background();

	@Test
	public void opensWithItsLayoutTahomaLabelsAndMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The inflated layout's root carries a tag naming which layout was used; the default
		// configuration gets activity_main.
		assertEquals("activity_main", activity.mbg.getTag());
		assertEquals("tahoma.ttf",
				Shadows.shadowOf(activity.tv1.getTypeface()).getFontDescription().getFamilyName());
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into with no real action bar;
		// returning true means the menu is to be shown.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void opensTheWvgaLayoutOnA480x800Screen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("activity_main480", activity.mbg.getTag());
	}

	@Test
	public void fillsItsThreeGridsFromTheServerAndStoresThem() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nothing stored, setup already shows a progress dialog, which must be gone once
		// every load has finished.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());

		background.settle();

		assertFalse(spinner.isShowing());
		assertEquals("Лунтик", Background.titles(activity.gv1).get(0));
		assertEquals(17, activity.gv1.getCount());
		assertEquals(Arrays.asList("Смешарики", "Фиксики", ""), Background.titles(activity.gv2));
		// Five collections followed by four blank cells make 9.
		assertEquals(Arrays.asList("Смешарики", "Фиксики", "Маша и Медведь", "Лунтик", "Ну, погоди!",
				"", "", "", ""), Background.titles(activity.gv3));
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(activity);
		// newep and popep hold the new-episode and recommendation lists, as the stored-list tests
		// show; colep must also be non-empty after loading.
		for (String key : new String[] { "newep", "popep", "colep" })
			assertTrue(key, stored.getString(key, "").length() > 0);
		assertTrue(activity.mbg.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void showsTheStoredNewEpisodesBeforeTheNetworkAnswers() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("newep", "{\"NewCollectionEpisodes\":[{\"Collection\":{\"CollectionId\":\"7\","
						+ "\"Title\":\"Сохранённая\",\"ThumbnailImageUrl\":\"\",\"FullSizeImageUrl\":\"\"}}]}")
				.commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With newep stored, no spinner is ever created, and gv1 shows the stored entry padded to
		// 3 straight from setup.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("Сохранённая", "", ""), Background.titles(activity.gv1));
		background.runBackgroundWork();
		// The fresh list has been fetched but its callback hasn't run, so gv1 still shows the
		// stored entry.
		assertEquals(Arrays.asList("Сохранённая", "", ""), Background.titles(activity.gv1));
		background.settle();
		assertEquals("Лунтик", Background.titles(activity.gv1).get(0));
	}

	@Test
	public void withNothingStoredAndNoNetworkTheErrorDialogReplacesTheSpinner() {
		// Every connection goes through a SOCKS proxy on a closed local port, so each one fails.
		System.setProperty("socksProxyHost", "localhost");
		System.setProperty("socksProxyPort", "1");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Dialog spinner = ShadowDialog.getLatestDialog();
			// Every load fails, and settle runs each failure's callback on the main looper.
			background.settle();

			assertFalse(spinner.isShowing());
			assertEquals("Ошибка соединения с сервером",
					Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			// These properties apply to the whole JVM, so they are cleared even when an assertion
			// fails, or later tests would lose their connections too.
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
		}
	}

	@Test
	public void leavingWhileTheStoredListIsRefreshedStopsTheLoads() {
		// An empty stored list still avoids the spinner; the activity is then taken to destroyed
		// before any load runs, and settling afterwards must open no dialog at all, not even the
		// error one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("newep", "{\"NewCollectionEpisodes\":[]}").commit();

		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		background.settle();

		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tappingAFilledCellOfEachGridOpensThatCollectionAndAnEmptyOneNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		background.settle();
		ShadowActivity screen = Shadows.shadowOf(activity);

		// Each started intent is removed as it is read, so the null at the end shows that only the
		// two blank-cell taps started nothing.
		activity.gv1.performItemClick(null, 1, 0);
		assertOpens(screen.getNextStartedActivity(), "4", "Лунтик", "c4big.png");
		activity.gv2.performItemClick(null, 1, 0);
		assertOpens(screen.getNextStartedActivity(), "2", "Фиксики", "c2big.png");
		activity.gv3.performItemClick(null, 2, 0);
		assertOpens(screen.getNextStartedActivity(), "3", "Маша и Медведь", "c3big.png");

		// gv2 position 2 and gv3 position 8 are blank cells.
		activity.gv2.performItemClick(null, 2, 0);
		activity.gv3.performItemClick(null, 8, 0);
		assertNull(screen.getNextStartedActivity());
	}

	/**
	 * The full picture URL must reach ListActivity under the catalogue's GetFile path, as the
	 * extra named image.
	 */
	private static void assertOpens(Intent intent, String id, String title, String picture) {
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals("http://catalog.example/VDPublic/GetFile/" + picture, intent.getStringExtra("image"));
	}
}
