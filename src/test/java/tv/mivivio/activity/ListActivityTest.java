package tv.mivivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.mivivio.Background;
import tv.mivivio.R;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	final Background background = new Background();

	@Test
	public void opensInLandscapeWithThePlaceholderPicture() {
		Intent intent = new Intent().putExtra("id", "1").putExtra("title", "Смешарики")
				.putExtra("image", "http://catalog.example/VDPublic/GetFile/c1.png");
		ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ImageView picture = activity.findViewById(R.id.imageView6);
		assertEquals(R.drawable.ttbg, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(9, activity.gv1.getAdapter().getCount());
	}
}
