/*
 * Builds the home screen: three grids of collections and a background image, each filled from a
 * JSON endpoint, with the last fully parsed response kept in the default shared preferences.
 * onCreate starts newTask, whose onPostExecute starts popTask, whose onPostExecute starts catTask;
 * mainTask fetches the background on its own. Each list task shows its cached copy at once in
 * onPreExecute, fetches and parses in the background, stores the new body, and swaps the list
 * field on the UI thread. The three adapters read the activity's list fields each time they are
 * called, so a grid picks up new data once a task sets a fresh adapter on it. Tapping a filled
 * cell opens ListActivity for that collection.
 */
package tv.mivivio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.mivivio.R;
import tv.mivivio.models.CategoryModel;
import tv.mivivio.models.ScreenSize;

/**
 * The tasks write the three list fields only in onPreExecute and onPostExecute, which run on the
 * UI thread, and the adapters read them during layout on that same thread, so no locking is used.
 */
public class MainActivity extends Activity {
	/**
	 * Root layout; mainTask replaces its background once the image has downloaded.
	 */
	RelativeLayout mbg;
	GridView gv1, gv2;
	TwoWayGridView gv3;
	/**
	 * Built by onCreateDialog on the first showDialog(IDD_LOAD_PROGRESS) call and null before it;
	 * the tasks call dismiss rather than removeDialog, so later showDialog calls show this same
	 * instance again.
	 */
	ProgressDialog LoadProgress;
	private static final int IDD_LOAD_PROGRESS = 1;
	private static final int IDD_ERROR = 2;
	/**
	 * Items for the first grid; newTask fills or replaces it and ImageAdapter reads it.
	 */
	ArrayList<CategoryModel> newItems = new ArrayList<CategoryModel>();
	/**
	 * Items for the second grid; popTask fills or replaces it and ImageAdapter2 reads it.
	 */
	ArrayList<CategoryModel> popItems = new ArrayList<CategoryModel>();
	/**
	 * Items for the third grid; catTask fills or replaces it and CatalogAdapter reads it.
	 */
	ArrayList<CategoryModel> catItems = new ArrayList<CategoryModel>();
	ArrayList<String> catalog = new ArrayList<String>();
	/**
	 * Each task started in this class is added here so onDestroy can cancel it; nothing removes
	 * entries.
	 */
	ArrayList<AsyncTask<String, String, String>> tasks = new ArrayList<AsyncTask<String, String, String>>();
	/**
	 * Read by onCreateDialog when the IDD_ERROR dialog is built, so it must be set before
	 * showDialog(IDD_ERROR).
	 */
	String errorText;
	TextView tv1, tv2, tv3;
	/**
	 * Set once in onCreate; its isWVGA result chooses between the two layout sizes, here and in
	 * each adapter's getView.
	 */
	ScreenSize sc;
	/**
	 * Adapters are set before any data arrives, so the grids show placeholder cells at once: 3 in
	 * each of the first two grids and 9 in the third.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sc = new ScreenSize(this, getResources().getDisplayMetrics());
		if (sc.isWVGA())
			setContentView(R.layout.activity_main480);
		else
			setContentView(R.layout.activity_main);
		// Starts the analytics session that onDestroy ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		mbg = findViewById(R.id.mbg);
		gv1 = findViewById(R.id.gridView1);
		gv2 = findViewById(R.id.gridView2);
		gv3 = findViewById(R.id.gridView3);
		tv1 = findViewById(R.id.textView1);
		tv2 = findViewById(R.id.textView2);
		tv3 = findViewById(R.id.textView3);
		// Asset typeface for the three section headers; the adapters load it again for each row
		// they fill.
		Typeface tf = Typeface.createFromAsset(getAssets(), "tahoma.ttf");
		tv1.setTypeface(tf);
		tv2.setTypeface(tf);
		tv3.setTypeface(tf);
		gv1.setAdapter(new ImageAdapter(this));
		gv2.setAdapter(new ImageAdapter2(this));
		gv3.setAdapter(new CatalogAdapter(this));

		// Relax StrictMode's thread policy via reflection, where the platform has it
		try {
			// The class is looked up by name, so on a platform without StrictMode Class.forName
			// throws and the empty catch skips this whole step.
			Class strictMode = Class.forName("android.os.StrictMode");
			Class threadMode = Class
					.forName("android.os.StrictMode$ThreadPolicy");

			// LAX is a static field, so get takes null as its receiver.
			Object laxThreadPolicyObject = threadMode.getField("LAX").get(null);

			Method method_setThreadPolicy = strictMode.getMethod(
					"setThreadPolicy", threadMode);

			// setThreadPolicy is static, hence the null receiver; the lax policy stops StrictMode
			// from penalizing disk or network work on the main thread.
			method_setThreadPolicy.invoke(null, laxThreadPolicyObject);

		} catch (Exception e) {
		}

		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions at or past the list size are placeholder cells from getCount, so
				// clicks on them are ignored; position <= size - 1 is the same as position < size.
				if (position <= newItems.size() - 1) {
					// ListActivity receives the collection id, its title and the full-size image
					// URL under these three keys.
					Intent i = new Intent(MainActivity.this,
							ListActivity.class);
					i.putExtra("id", newItems.get(position).getId());
					i.putExtra("title", newItems.get(position).getName());
					i.putExtra("image", newItems.get(position).getBigImage());
					startActivity(i);
				}

			}
		});
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same guard as the first grid: with 2 popular items, cells 0 and 1 open
				// ListActivity and cell 2, a placeholder, does nothing.
				if (position <= popItems.size() - 1) {
					Intent i = new Intent(MainActivity.this,
							ListActivity.class);
					i.putExtra("id", popItems.get(position).getId());
					i.putExtra("title", popItems.get(position).getName());
					i.putExtra("image", popItems.get(position).getBigImage());
					startActivity(i);
				}
			}
		});

		// The third grid is a TwoWayGridView, which takes its own listener type rather than
		// AdapterView's.
		gv3.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view,
					int position, long id) {
				// Skips the padding cells CatalogAdapter adds to reach 9: with 4 items, positions
				// 4 to 8 are ignored.
				if (position <= catItems.size() - 1) {
					Intent i = new Intent(MainActivity.this,
							ListActivity.class);
					i.putExtra("id", catItems.get(position).getId());
					i.putExtra("title", catItems.get(position).getName());
					i.putExtra("image", catItems.get(position).getBigImage());
					startActivity(i);
				}
			}
		});

		// catItems was created empty with the activity, so this starts the list chain with
		// newTask; popTask and catTask are started from the onPostExecute of the task before them.
		if (catItems.size() == 0) {
			tasks.add(new newTask().execute());
		}
		// The background load neither waits on the list chain nor starts any other task.
		tasks.add(new mainTask().execute());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Cancelling comes before the analytics session ends and before super; cancel(true) may also
	 * interrupt a download that is already running.
	 */
	@Override
	public void onDestroy() {
		// A cancelled task skips onPostExecute, so no load touches this screen once it is gone.
		for (AsyncTask<String, String, String> t : tasks)
			t.cancel(true);
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	/**
	 * The platform calls this only the first time showDialog is used for an id, or again after
	 * removeDialog; later calls reuse the dialog returned here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
		case IDD_LOAD_PROGRESS: {
			LoadProgress = new ProgressDialog(this);
			LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			LoadProgress.setMessage("Загрузка мультфильмов...");
			// Not cancelable, so the spinner stays up until catTask or a failed load dismisses it.
			LoadProgress.setCancelable(false);
			return LoadProgress;
		}
		case IDD_ERROR: {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Результат");
			builder.setMessage(errorText);
			builder.setNegativeButton("ОК\u00a0",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The message was fixed when the dialog was built, so removing it
							// rather than dismissing it makes the next showDialog(IDD_ERROR) build
							// a new dialog with the current errorText.
							removeDialog(IDD_ERROR);
						}
					});

			builder.setCancelable(true);
			return builder.create();
		}

		// No other id has a dialog.
		default:
			return null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads the collection list for the third grid and ends the chain that newTask starts.
	 */
	public class catTask extends AsyncTask<String, String, String> {

		String responseBody;
		/**
		 * True when a body is stored under colep; it decides whether onPreExecute shows the cache
		 * or the spinner, and whether a failed request is reported.
		 */
		boolean cached = false;
		/**
		 * Filled only on the worker thread and handed to catItems in onPostExecute.
		 */
		ArrayList<CategoryModel> loaded = new ArrayList<CategoryModel>();

		@Override
		protected void onPreExecute() {
			// Any non-empty stored string counts as a cache, even if it then fails to parse.
			if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
					.getString("colep", "").length() > 0)
				cached = true;
			if (!cached)
				showDialog(IDD_LOAD_PROGRESS);
			else {

				// A stored body that fails to parse is only logged; no spinner is shown then, and
				// the grid keeps its placeholders until the request returns.
				try {
					JSONObject jObject = new JSONObject(
							PreferenceManager.getDefaultSharedPreferences(
									MainActivity.this).getString("colep", ""));
					JSONArray jArray = jObject.getJSONArray("Collections");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getString("CollectionId"));
						it.setName(ob.getString("Title"));
						it.setImage(ob.getString("ThumbnailImageUrl"));
						it.setBigImage(ob.getString("FullSizeImageUrl"));
						catItems.add(it);
					}
					// A new adapter makes the grid read catItems again.
					gv3.setAdapter(new CatalogAdapter(MainActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected String doInBackground(String... uri) {
			// Anything thrown outside the inner try, such as while the client is built, also ends
			// in err.
			try {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					String saddr = "http://catalog.example/VDPublic/CollectionsJson";
					URL url = new URL(saddr);
					// The multi-argument URI constructor quotes characters that are illegal in a
					// URI, such as spaces, before the string reaches HttpPost.
					URI uri2 = new URI(url.getProtocol(), url.getUserInfo(),
							url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					url = uri2.toURL();
					HttpPost postMethod = new HttpPost(url.toString());
					// The list stays empty, so the POST sends a form-encoded body with no
					// parameters.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					postMethod.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					// BasicResponseHandler returns the body as a string and throws for a status of
					// 300 or above, which lands in the catch below and returns err.
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					responseBody = httpClient.execute(postMethod,
							responseHandler);
					// The items are gathered apart and replace catItems in onPostExecute, on the UI
					// thread, only when the whole body parsed; a failure keeps the cached items.
					JSONObject jObject = new JSONObject(responseBody);
					JSONArray jArray = jObject.getJSONArray("Collections");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getString("CollectionId"));
						it.setName(ob.getString("Title"));
						it.setImage(ob.getString("ThumbnailImageUrl"));
						it.setBigImage(ob.getString("FullSizeImageUrl"));
						loaded.add(it);
					}
					// The body is stored only after every item parsed, so this key only ever
					// receives a response that parsed in full; commit writes it synchronously on
					// this worker thread.
					PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit().putString("colep", responseBody).commit();
				} catch (Exception e) {
					e.printStackTrace();
					// err is the marker that onPostExecute tests for.
					return "err";
				} finally {
					// Runs on success and on the err path alike, releasing the client's
					// connections.
					httpClient.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "err";

			}
			// On success the raw body is returned; onPostExecute only checks that it is not err.
			return responseBody;
		}

		/**
		 * Three outcomes: success swaps in the fresh list and rebinds; a failure with a cache
		 * keeps the cached list and rebinds; a failure without a cache shows the error dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("err"))
				catItems = loaded;
			if (result.equals("err") && !cached) {
				errorText = "Ошибка соединения с сервером";
				showDialog(IDD_ERROR);
			} else
				gv3.setAdapter(new CatalogAdapter(MainActivity.this));
			// showDialog reuses one progress dialog for newTask, popTask and this task, which ends
			// their chain and dismisses it. LoadProgress is non-null here because the uncached path
			// called showDialog in onPreExecute, which built it.
			if (!cached)
				LoadProgress.dismiss();
		}
	}

	/**
	 * Loads the new-episodes list for the first grid and, unless the request fails with no cache,
	 * starts popTask.
	 */
	public class newTask extends AsyncTask<String, String, String> {

		String responseBody;
		boolean cached = false;
		ArrayList<CategoryModel> loaded = new ArrayList<CategoryModel>();

		@Override
		protected void onPreExecute() {
			if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
					.getString("newep", "").length() > 0)
				cached = true;
			if (!cached)
				showDialog(IDD_LOAD_PROGRESS);
			else {
				try {
					JSONObject jObject = new JSONObject(
							PreferenceManager.getDefaultSharedPreferences(
									MainActivity.this).getString("newep", ""));
					// Each element wraps its collection in a Collection object, and the grid shows
					// that collection's id, title and images.
					JSONArray jArray = jObject
							.getJSONArray("NewCollectionEpisodes");
					// Cleared first, so the list holds only the items from this cached body.
					newItems.clear();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getJSONObject("Collection").getString(
								"CollectionId"));
						it.setName(ob.getJSONObject("Collection").getString(
								"Title"));
						it.setImage(ob.getJSONObject("Collection").getString(
								"ThumbnailImageUrl"));
						it.setBigImage(ob.getJSONObject("Collection").getString(
								"FullSizeImageUrl"));
						newItems.add(it);
					}
					gv1.setAdapter(new ImageAdapter(MainActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					String saddr = "http://catalog.example/VDPublic/NewEpisodesJson";
					URL url = new URL(saddr);
					URI uri2 = new URI(url.getProtocol(), url.getUserInfo(),
							url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					url = uri2.toURL();
					HttpPost postMethod = new HttpPost(url.toString());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					postMethod.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					responseBody = httpClient.execute(postMethod,
							responseHandler);
					// The items replace newItems in onPostExecute, on the UI thread, so a body
					// without a valid NewCollectionEpisodes array leaves the cached items in place.
					JSONObject jObject = new JSONObject(responseBody);
					JSONArray jArray = jObject
							.getJSONArray("NewCollectionEpisodes");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getJSONObject("Collection").getString(
								"CollectionId"));
						it.setName(ob.getJSONObject("Collection").getString(
								"Title"));
						it.setImage(ob.getJSONObject("Collection").getString(
								"ThumbnailImageUrl"));
						it.setBigImage(ob.getJSONObject("Collection").getString(
								"FullSizeImageUrl"));
						loaded.add(it);
					}
					// Stored under newep, which onPreExecute reads on the next start.
					PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit().putString("newep", responseBody).commit();
				} catch (Exception e) {
					e.printStackTrace();
					return "err";
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "err";

			}
			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("err"))
				newItems = loaded;
			// With a cached copy, a failed request still takes the else branch, so popTask and
			// catTask run and show their own caches. Without one the chain ends here, and so
			// does its spinner.
			if (result.equals("err") && !cached) {
				errorText = "Ошибка соединения с сервером";
				showDialog(IDD_ERROR);
				// The spinner shown in onPreExecute is dismissed here because popTask and catTask,
				// which would otherwise end it, are not started.
				LoadProgress.dismiss();
			} else {
				gv1.setAdapter(new ImageAdapter(MainActivity.this));
				// Started from onPostExecute on the UI thread, after newItems has been rebound,
				// and recorded so onDestroy can cancel it.
				tasks.add(new popTask().execute());
			}
		}
	}

	/**
	 * Loads the recommended list for the second grid and, unless the request fails with no cache,
	 * starts catTask.
	 */
	public class popTask extends AsyncTask<String, String, String> {

		String responseBody;
		boolean cached = false;
		ArrayList<CategoryModel> loaded = new ArrayList<CategoryModel>();

		@Override
		protected void onPreExecute() {
			if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
					.getString("popep", "").length() > 0)
				cached = true;
			// If newTask already showed the spinner, this shows the same dialog instance again.
			if (!cached)
				showDialog(IDD_LOAD_PROGRESS);
			else {
				try {
					JSONObject jObject = new JSONObject(
							PreferenceManager.getDefaultSharedPreferences(
									MainActivity.this).getString("popep", ""));
					JSONArray jArray = jObject
							.getJSONArray("RecommendedCollectionEpisodes");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getJSONObject("Collection").getString(
								"CollectionId"));
						it.setName(ob.getJSONObject("Collection").getString(
								"Title"));
						it.setImage(ob.getJSONObject("Collection").getString(
								"ThumbnailImageUrl"));
						it.setBigImage(ob.getJSONObject("Collection").getString(
								"FullSizeImageUrl"));
						popItems.add(it);
					}
					gv2.setAdapter(new ImageAdapter2(MainActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					String saddr = "http://catalog.example/VDPublic/RecommendedEpisodesJson";
					URL url = new URL(saddr);
					URI uri2 = new URI(url.getProtocol(), url.getUserInfo(),
							url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					url = uri2.toURL();
					HttpPost postMethod = new HttpPost(url.toString());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					postMethod.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					responseBody = httpClient.execute(postMethod,
							responseHandler);
					// Parsed into loaded rather than popItems, so a body that fails partway never
					// reaches the grid.
					JSONObject jObject = new JSONObject(responseBody);
					JSONArray jArray = jObject
							.getJSONArray("RecommendedCollectionEpisodes");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject ob = jArray.getJSONObject(i);
						CategoryModel it = new CategoryModel();
						it.setId(ob.getJSONObject("Collection").getString(
								"CollectionId"));
						it.setName(ob.getJSONObject("Collection").getString(
								"Title"));
						it.setImage(ob.getJSONObject("Collection").getString(
								"ThumbnailImageUrl"));
						it.setBigImage(ob.getJSONObject("Collection").getString(
								"FullSizeImageUrl"));
						loaded.add(it);
					}
					// Stored under popep, which onPreExecute reads on the next start.
					PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit().putString("popep", responseBody).commit();
				} catch (Exception e) {
					e.printStackTrace();
					return "err";
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "err";

			}
			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			// Same outcomes as newTask: success or a cache moves on to catTask, while a failure
			// without a cache ends the chain.
			if (!result.equals("err"))
				popItems = loaded;
			if (result.equals("err") && !cached) {
				errorText = "Ошибка соединения с сервером";
				showDialog(IDD_ERROR);
				LoadProgress.dismiss();
			} else {
				gv2.setAdapter(new ImageAdapter2(MainActivity.this));
				// Recorded in tasks so onDestroy can cancel it.
				tasks.add(new catTask().execute());
			}
		}
	}

	/**
	 * Serves the third grid from catItems, padding it to at least nine cells; getItem and
	 * getItemId return fixed values because the click handler reads catItems itself.
	 */
	public class CatalogAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView tv;
			public ImageView iv, shadow;
		}

		Context mContext;

		public CatalogAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {

			// At least 9 cells: 4 items give 9 cells, 12 items give 12.
			return catItems.size() >= 9 ? catItems.size() : 9;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// The ViewHolder is stored as the row's tag, so a recycled row skips the findViewById
			// lookups.
			if (v == null) {
				LayoutInflater li = getLayoutInflater();

				if (sc.isWVGA())
					v = li.inflate(R.layout.rowgrid480, null);
				else
					v = li.inflate(R.layout.rowgrid, null);
				holder = new ViewHolder();
				holder.tv = v.findViewById(R.id.textView1);
				holder.iv = v.findViewById(R.id.imageView2);
				holder.shadow = v.findViewById(R.id.imageView3);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			// Any failure while a row is filled is only logged, and the row is returned as it
			// stands.
			try {
				// Placeholder positions show the bare row layout, also on a recycled view.
				if (catItems.size() > position) {
					holder.shadow.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					Typeface tf = Typeface.createFromAsset(getAssets(),
							"tahoma.ttf");
					holder.tv.setTypeface(tf);
					holder.tv.setText(catItems.get(position).getName());
					holder.iv.setBackgroundDrawable(null);
					// The thumbnail loads asynchronously into the view, with no placeholder
					// drawable shown while it does.
					UrlImageViewHelper.setUrlDrawable(holder.iv, catItems
							.get(position).getImage(), (Drawable) null);
				} else {
					// Hides the caption and shadow of a recycled row, so a padding cell shows no
					// stale title.
					holder.shadow.setVisibility(View.INVISIBLE);
					holder.tv.setVisibility(View.INVISIBLE);
					UrlImageViewHelper.setUrlDrawable(holder.iv, null, (Drawable) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}

	/**
	 * Serves the first grid from newItems, with at least three cells.
	 */
	public class ImageAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView tv;
			public ImageView iv, shadow;
		}

		Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// The count is the list size when it is above 2, else 3: 0, 1 or 2 items give 3 cells,
			// 5 items give 5.
			return newItems.size() != 0 && newItems.size() > 2 ? newItems.size()
					: 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				LayoutInflater li = getLayoutInflater();

				if (sc.isWVGA())
					v = li.inflate(R.layout.rowgrid480, null);
				else
					v = li.inflate(R.layout.rowgrid, null);
				holder = new ViewHolder();
				holder.tv = v.findViewById(R.id.textView1);
				holder.iv = v.findViewById(R.id.imageView2);
				holder.shadow = v.findViewById(R.id.imageView3);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			try {
				// Positions past the list get no content set here; a freshly inflated row shows
				// its layout as inflated.
				if (newItems.size() > position) {
					holder.shadow.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					Typeface tf = Typeface.createFromAsset(getAssets(),
							"tahoma.ttf");
					holder.tv.setTypeface(tf);
					holder.tv.setText(newItems.get(position).getName());

					UrlImageViewHelper.setUrlDrawable(holder.iv, newItems
							.get(position).getImage(), (Drawable) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}

	/**
	 * Same as ImageAdapter, but reads popItems for the second grid.
	 */
	public class ImageAdapter2 extends BaseAdapter {
		public class ViewHolder {
			public TextView tv;
			public ImageView iv, shadow;
		}

		Context mContext;

		public ImageAdapter2(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// The count is the list size when it is above 2, else 3: 1 item gives 3 cells, 4 items
			// give 4.
			return popItems.size() != 0 && popItems.size() > 2 ? popItems.size()
					: 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				LayoutInflater li = getLayoutInflater();

				if (sc.isWVGA())
					v = li.inflate(R.layout.rowgrid480, null);
				else
					v = li.inflate(R.layout.rowgrid, null);
				holder = new ViewHolder();
				holder.tv = v.findViewById(R.id.textView1);
				holder.iv = v.findViewById(R.id.imageView2);
				holder.shadow = v.findViewById(R.id.imageView3);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			try {
				if (popItems.size() > position) {
					holder.shadow.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					Typeface tf = Typeface.createFromAsset(getAssets(),
							"tahoma.ttf");
					holder.tv.setTypeface(tf);
					holder.tv.setText(popItems.get(position).getName());

					UrlImageViewHelper.setUrlDrawable(holder.iv, popItems
							.get(position).getImage(), (Drawable) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}

	/**
	 * Downloads one image and sets it as the screen's background.
	 */
	class mainTask extends AsyncTask<String, String, String> {
		Bitmap bmp;
		URL url;
		/**
		 * Stays null if the download or the decode throws; onPostExecute then sets a null
		 * background.
		 */
		Drawable d;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... data) {
			try {
				url = new URL("http://catalog.example/VDPublic/GetFile/ttbg.jpg");
				// try-with-resources closes the stream whether decoding succeeds or throws.
				try (InputStream in = url.openConnection().getInputStream()) {
					bmp = BitmapFactory.decodeStream(in);
				}
				// Passing the resources sets the drawable's density to the screen's, so it scales
				// to match the display.
				d = new BitmapDrawable(getResources(), bmp);
			} catch (Exception e) {
				e.printStackTrace();

			}
			// The result is unused; the drawable is handed over through the field d.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, where the view may be changed.
			mbg.setBackgroundDrawable(d);
		}
	}
}
