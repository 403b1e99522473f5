/*
 * Every AsyncTask started through Robolectric's paused AsyncTask shadow goes to one
 * PausedExecutorService that a test drains on demand. The main looper is then idled separately, so
 * a test can stop between a task's work and its callback.
 */
package tv.mivivio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Holds the app's AsyncTasks until a test lets them run, and reads what a grid shows. */
public final class Background {
	private final PausedExecutorService tasks = new PausedExecutorService();

	public Background() {
		// JUnit makes a new test instance per test, so each test installs a fresh executor before
		// its activity starts any task.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs the queued tasks' background work alone; their callbacks wait on the main looper. */
	public void runBackgroundWork() {
		tasks.runAll();
	}

	/** Runs queued tasks and their callbacks until nothing is left, as the loads chain. */
	public void settle() {
		// Idling the looper can queue a new task from a finished one's callback, so the loop stops
		// only after a pass leaves nothing queued.
		do {
			runBackgroundWork();
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.hasQueuedTasks());
	}

	/** The name in each cell of the grid, "" for an empty cell. */
	public static List<String> titles(AdapterView<ListAdapter> grid) {
		ListAdapter adapter = grid.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is built afresh with no recycled view; a hidden name counts as empty
			// whatever text it still holds.
			TextView name = adapter.getView(i, null, grid).findViewById(R.id.textView1);
			titles.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
		}
		return titles;
	}
}
