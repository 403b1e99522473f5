package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import tv.mivivio.Background;
import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final Background background = new Background();

	@Test
	public void opensWithItsLayoutTahomaLabelsAndMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("activity_main", activity.mbg.getTag());
		assertEquals("tahoma.ttf",
				Shadows.shadowOf(activity.tv1.getTypeface()).getFontDescription().getFamilyName());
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
}
