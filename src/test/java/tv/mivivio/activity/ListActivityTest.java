package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.mivivio.Background;
import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	final Background background = new Background();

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
		assertEquals(R.drawable.ttbg, shadowOf(picture.getDrawable()).getCreatedFromResId());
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
		assertEquals(12, episodes.size());
		assertEquals("Пинг-понг", episodes.get(0));
		assertEquals("Кар-Карыч рассказывает", episodes.get(9));
		assertEquals(Arrays.asList("", ""), episodes.subList(10, 12));
	}

	@Test
	public void anUnknownCollectionEndsInTheErrorDialog() {
		open("404", "c1big.png");
		background.settle();

		assertEquals("Ошибка соединения с сервером",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
