/*
 * Has no assertions, so it passes whenever setup and loading throw nothing. Its use is the printed
 * output, read through the same Background helper the tests use.
 */
package tv.mivivio;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.mivivio.activity.MainActivity;

/**
 * The start: MainActivity under Robolectric against the stand-in server, printing what its three
 * grids show once the loads finish. Left out of the plain test run; `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Background background = new Background();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until the held tasks and their callbacks run, the grids show only what the activity
		// filled in at setup.
		background.settle();
		print(activity, "Новые серии", R.id.gridView1);
		print(activity, "Рекомендуем", R.id.gridView2);
		print(activity, "Каталог", R.id.gridView3);
	}

	private static void print(MainActivity activity, String label, int grid) {
		System.out.println(label + ":");
		AdapterView<ListAdapter> view = activity.findViewById(grid);
		// An empty string from titles marks a hidden cell and is printed as a placeholder word.
		for (String title : Background.titles(view))
			System.out.println("  " + (title.isEmpty() ? "(пусто)" : title));
	}
}
