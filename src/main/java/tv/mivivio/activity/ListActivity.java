/*
 * An Android screen, fixed to landscape, that shows one collection's episodes in a horizontal
 * two-way grid (gv1) and recommended collections in a second grid (gv2) over a downloaded
 * background. onCreate reads the "title", "image" and "id" extras, picks the layouts by screen
 * size, wires the click handlers and starts two independent chains: mainTask loads the background
 * image, and popTask fetches recommendations and, only on success, starts catTask, which fetches
 * the episodes for id. The two adapters read the activity's popItems and catItems fields directly,
 * so each task swaps in a new list and then sets a fresh adapter to redraw. popTask opens the
 * loading dialog, and either its error path or catTask closes it; failures show IDD_ERROR with the
 * current errorText.
 */
package tv.mivivio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.mivivio.R;
import tv.mivivio.models.CategoryModel;
import tv.mivivio.models.ScreenSize;

public class ListActivity extends Activity {

	/**
	 * Built by onCreateDialog when popTask first calls showDialog, so it is null until then. The
	 * dismiss calls are wrapped in try, so a dialog that is not there is only logged.
	 */
	ProgressDialog LoadProgress;
	RelativeLayout mbg;
	TwoWayGridView gv1;
	GridView gv2;
	LinearLayout back;
	String id, bigImage;
	TextView tv1,tv2;
	/**
	 * Backs gv2 through ImageAdapter2, and catItems backs gv1 through CatalogAdapter. The tasks
	 * replace these lists whole on success, and the adapters look them up on every call.
	 */
	ArrayList<CategoryModel> popItems = new ArrayList<CategoryModel>();
	ArrayList<CategoryModel> catItems = new ArrayList<CategoryModel>();
	ArrayList<String> catalog = new ArrayList<String>();
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int IDD_LOAD_PROGRESS = 1;
	private static final int IDD_ERROR = 2;
	private static final int SO_TIMEOUT = 50000;
	private static final int CONN_TIMEOUT = 50000;
	/**
	 * Used only by popTask, as the wait for a connection from the client's connection manager, in
	 * milliseconds.
	 */
	private static final long CONN_MGR_TIMEOUT = 10000L;
	/**
	 * Must be set before showDialog(IDD_ERROR), because onCreateDialog reads it when it builds
	 * that dialog.
	 */
	String errorText;
	/**
	 * Its isWVGA result picks the 480 variants of both the screen layout and each grid cell
	 * layout.
	 */
	ScreenSize sc;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	super.onCreate(savedInstanceState);
		sc = new ScreenSize(this,this.getResources().getDisplayMetrics());

		if(sc.isWVGA()){
		setContentView(R.layout.list480);
		} else {
		setContentView(R.layout.list);
		}
		back= findViewById(R.id.linearLayout1);
		gv2= findViewById(R.id.gridView2);
		gv1= findViewById(R.id.gridView1);
		tv1= findViewById(R.id.textView1);
		tv2= findViewById(R.id.textView2);
		// The starting intent must carry extras. A click on a recommendation relaunches this
		// screen with only "id" and "title", so bigImage is null in that case.
		tv1.setText(this.getIntent().getExtras().getString("title"));
		bigImage=this.getIntent().getExtras().getString("image");
		ImageView back2= findViewById(R.id.imageView3);
		back2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Typeface tf = Typeface.createFromAsset(getAssets(), "tahoma.ttf");
		tv1.setTypeface(tf);
		tv2.setTypeface(tf);
			// Both lists are still empty here, so the grids start as placeholder cells: 9 for
			// episodes and 3 for recommendations.
			gv1.setAdapter(new CatalogAdapter(this));
		gv2.setAdapter(new ImageAdapter2(this));
		// The collection id that catTask appends to its request URL.
		id=this.getIntent().getExtras().getString("id");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mbg= findViewById(R.id.mbg);
		gv1.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(TwoWayAdapterView<?> adapterView, View v,
					int position, long id) {
				// Ignores padding cells. For example, 10 episodes give 12 cells, and taps at
				// positions 10 and 11 do nothing.
				if(position<= catItems.size()-1){
				Intent intent = new Intent(ListActivity.this, WatchActivity.class);
				intent.putExtra("vidid", catItems.get(position).getVideoId());
				intent.putExtra("sname", tv1.getText().toString());
				intent.putExtra("name", catItems.get(position).getName());
				startActivity(intent);
				}
				}
			});
		
		gv2.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Same guard for the placeholder cells that ImageAdapter2 adds when there are
				// fewer than 3 recommendations.
				if(position<= popItems.size()-1){
					// Opens the picked collection in a new instance of this screen and finishes
					// this one. overridePendingTransition(0, 0) makes the swap without animation.
					Intent intent = new Intent(ListActivity.this, ListActivity.class);
					intent.putExtra("id", popItems.get(position).getId());
					intent.putExtra("title", popItems.get(position).getName());
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					}
			}
			
		});
		// popItems is a new empty list on every creation, so popTask always starts here, and
		// through it catTask.
		if(popItems.size()==0){
			new popTask().execute();
		}
		new mainTask().execute();
		ImageView ibg= findViewById(R.id.imageView6);
		try {
			// Shows the image passed in the intent, with ttbg as the placeholder.
			UrlImageViewHelper.setUrlDrawable(ibg, bigImage, R.drawable.ttbg);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    /**
     * Downloads a fixed background image off the UI thread and applies it to mbg in onPostExecute.
     * If an exception is thrown before d is assigned, d stays null and a null background is set.
     */
    class mainTask extends AsyncTask<String, String, String> {

    	Drawable d;
    	Bitmap bmp;
    	URL url;
    	
    	@Override
    	protected void onPreExecute() {

    	}

    	@Override
    	protected String doInBackground(String... data) {
    		try {
    			url = new URL("http://videoserver.example/VDPublic/GetFile/ttbg.jpg");
    			// try-with-resources closes the stream once decoding is done.
    			try (InputStream in = url.openConnection().getInputStream()) {
    				bmp = BitmapFactory.decodeStream(in);
    			}
    			d = new BitmapDrawable(getResources(), bmp);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		
    		mbg.setBackgroundDrawable(d);
    	}

    }
    
    /**
     * Called by showDialog the first time an id is used, and the Activity then reuses the result.
     * The progress dialog cannot be cancelled, so only the tasks' dismiss calls close it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case IDD_LOAD_PROGRESS:
    		LoadProgress = new ProgressDialog(this);
    		LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		LoadProgress.setMessage("Загрузка серий...");
    		LoadProgress.setCancelable(false);
    		return LoadProgress;
    	case IDD_ERROR: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Результат");
    		builder.setMessage(errorText);
    		builder.setNegativeButton("ОК\u00a0", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
					// Removing the dialog makes the next showDialog(IDD_ERROR) rebuild it with the
					// current errorText.
					removeDialog(IDD_ERROR);
    			}
    		});
    		builder.setCancelable(true);
    		return builder.create();
    	}
    	}
    	return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	}
    
    /**
     * Loads the recommended collections. It can show a cached copy from the "popep" preference at
     * once, then replaces it with the server's list.
     */
    public class popTask extends AsyncTask<String, String, String>{
    	String responseBody;
    	boolean cached;
    	ArrayList<CategoryModel> loaded = new ArrayList<CategoryModel>();
    	
    	public popTask(){
    		cached=false;
    	}
    	
    	@Override
        protected void onPreExecute() {
        	if(PreferenceManager.getDefaultSharedPreferences(ListActivity.this).getString("popep", "").length()>0){
    			this.cached=true;
    		}
    		// The dialog opens before the cache branch, so it is up on both paths and stays up
    		// until the error path here or catTask closes it.
    		showDialog(IDD_LOAD_PROGRESS);
    		if (cached) {
    			try {
    				// The cached JSON must have the server's shape: an object holding a
    				// RecommendedCollectionEpisodes array, each item with a Collection object
    				// carrying CollectionId, Title and ThumbnailImageUrl. A parse failure is
    				// logged and the task goes on.
    				JSONArray items = new JSONObject(PreferenceManager
    						.getDefaultSharedPreferences(ListActivity.this)
    						.getString("popep", "")).getJSONArray("RecommendedCollectionEpisodes");
    				for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						CategoryModel cm = new CategoryModel();
						cm.setId(item.getJSONObject("Collection").getString("CollectionId"));
						cm.setName(item.getJSONObject("Collection").getString("Title"));
						cm.setImage(item.getJSONObject("Collection").getString("ThumbnailImageUrl"));
						popItems.add(cm);
					}
    				// A fresh adapter makes gv2 show the cached entries before the network reply
    				// arrives.
    				gv2.setAdapter(new ImageAdapter2(ListActivity.this));
    				// This return only leaves onPreExecute. doInBackground still runs, and
    				// onPostExecute replaces popItems with the server's list.
    				return;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}    		
    	}
    	
    	@Override
        protected String doInBackground(String... uri) {
            String responseBody;
            try {
                HttpParams params = new BasicHttpParams();
                // Connect timeout is 3 s and read timeout is 10 s. catTask uses the same values
                // but sets no connection-manager timeout.
                HttpConnectionParams.setConnectionTimeout(params, 3000);
    	        HttpConnectionParams.setSoTimeout(params, 10000);
    	        ConnManagerParams.setTimeout(params, CONN_MGR_TIMEOUT);
                DefaultHttpClient client = new DefaultHttpClient(params);
                try {
                	String urlStr = "http://videoserver.example/VDPublic/RecommendedEpisodesJson";
                    
                    URL url = new URL(urlStr);
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URL before the string goes to HttpPost.
                    URI uris = new URI(url.getProtocol(), url.getUserInfo(),
                            url.getHost(), url.getPort(), url.getPath(),
                            url.getQuery(), url.getRef());
                    url = uris.toURL();

        			HttpPost post = new HttpPost(url.toString());
        			// The list stays empty, so the POST sends an empty form body.
        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        			
        			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        			ResponseHandler<String> responseHandler = new BasicResponseHandler();
        			// BasicResponseHandler throws for any status of 300 or above, which ends up as
        			// "err" below.
        			this.responseBody = client.execute(post, responseHandler);
        			Log.d("Test", this.responseBody);
        			// The items are gathered apart; onPostExecute hands them to gv2 on the UI thread.
        				JSONArray items = new JSONObject(this.responseBody).getJSONArray("RecommendedCollectionEpisodes");

        				for (int i = 0; i < items.length(); i++) {

        					JSONObject item = items.getJSONObject(i);
        					CategoryModel cm = new CategoryModel();
        					cm.setId(item.getJSONObject("Collection").getString("CollectionId"));
        					cm.setName(item.getJSONObject("Collection").getString("Title"));
        					cm.setImage(item.getJSONObject("Collection").getString("ThumbnailImageUrl"));
        					loaded.add(cm);
				
			}    	  
							
                } catch (Exception e) {
                    e.printStackTrace();
                    // The finally block still shuts down the connection manager before this "err"
                    // is returned.
                    return "err";
                } finally {
                    client.getConnectionManager().shutdown();
                }
                responseBody = this.responseBody;
                    
            } catch (Exception e) {
                // Covers failures while building the params or the client, outside the inner try.
                responseBody = "err";
                e.printStackTrace();
            }
            
            return responseBody;
        }
    	
    	@Override
    	protected void onPostExecute(String result) {
    		if (result.equals("err")) {
    			errorText = "Ошибка соединения с сервером";
    			// catTask will not run, so the progress dialog is closed here. Any cached entries
    			// stay in gv2.
    			showDialog(IDD_ERROR);
    			try {
    				LoadProgress.dismiss();
    				} catch (Exception e) {
    				e.printStackTrace();
    				}

    			} else {
    				// Assigning rather than appending drops the cached entries added in
    				// onPreExecute. Starting catTask only here means the episodes load only after
    				// the recommendations succeed.
    				popItems = loaded;
    				gv2.setAdapter(new ImageAdapter2(ListActivity.this));
    				new catTask().execute();
    			}
    		}
    	}
    
    /**
     * Fetches the episodes of the collection given by id and fills gv1 with them.
     */
    public class catTask extends AsyncTask<String, String, String> {
    	String responseBody;
    	ArrayList<CategoryModel> loaded = new ArrayList<CategoryModel>();

    	public catTask() {

    	}

    	@Override
    	protected void onPreExecute() {

    	}

    	@Override
    	protected String doInBackground(String... uri) {
    		String responseBody;
    		try {
    			HttpParams params = new BasicHttpParams();
    			HttpConnectionParams.setConnectionTimeout(params, 3000);
    			HttpConnectionParams.setSoTimeout(params, 10000);
    			DefaultHttpClient client = new DefaultHttpClient(params);
    			try {
    				String urlStr = "http://videoserver.example/VDPublic/CollectionEpisodesJson?CollectionId="+id;
    				URL url = new URL(urlStr);
    				URI uris = new URI(url.getProtocol(), url.getUserInfo(),
    						url.getHost(), url.getPort(), url.getPath(),
    						url.getQuery(), url.getRef());
    				url = uris.toURL();

    				HttpPost post = new HttpPost(url.toString());
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
    						2);

    				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    				ResponseHandler<String> responseHandler = new BasicResponseHandler();
    				this.responseBody = client.execute(post, responseHandler);
    				// Expects a CollectionEpisodes object holding an Episodes array. Each episode
    				// needs CollectionId, Title, ThumbnailImageUrl and YoutubeVideoId, and one
    				// missing key turns the whole load into "err".
    				JSONArray items = new JSONObject(this.responseBody).getJSONObject("CollectionEpisodes").getJSONArray("Episodes");

    				for (int i = 0; i < items.length(); i++) {

    					JSONObject item = items.getJSONObject(i);
    					CategoryModel cm = new CategoryModel();
    					cm.setId(item.getString("CollectionId"));
    					cm.setName(item.getString("Title"));
    					cm.setImage(item.getString("ThumbnailImageUrl"));
    					cm.setVideoId(item.getString("YoutubeVideoId"));
    					loaded.add(cm);
					}
    			} catch (Exception e) {
    				e.printStackTrace();
    				return "err";
    			} finally {
    				client.getConnectionManager().shutdown();
    			}
    			responseBody = this.responseBody;
    		} catch (Exception e) {
    			e.printStackTrace();
    			responseBody = "err";
    		}

    		return responseBody;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		if (result.equals("err")) {
				errorText = "Ошибка соединения с сервером";
				showDialog(IDD_ERROR);
    			} else {
						catItems = loaded;
						gv1.setAdapter(new CatalogAdapter(ListActivity.this));
				
    			}
    		// Runs on both outcomes, which closes the dialog popTask opened.
    		try {
				LoadProgress.dismiss();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}

    	}
    
    public class CatalogAdapter extends BaseAdapter {
    	Context mContext;

    	public CatalogAdapter(Context c) {
    		mContext = c;
    	}

    	/**
    	 * Pads the count to a multiple of 3, with at least 9 cells. Sizes 0 to 9 give 9; 10
    	 * becomes 11, then 12; 11 becomes 12 and stops, since 12 % 3 == 0; 12 stays 12.
    	 */
    	public int getCount() {
    		int res=0;
    		if(catItems.size()>=9 && (catItems.size()%3)==0){
    			res= catItems.size();
    		}else if (catItems.size()>=9 && (catItems.size()%3)!=0){
    			res= catItems.size()+1;
    			if((res%3)!=0){
    				res=res+1;
    			}
    		}else{
    			res= 9;
    		}
			return res;
    	}

		/**
		 * Returns no item and id 0. The click listener reads catItems by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// one grid cell per episode, padded to fill complete rows of three
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ViewHolder holder;

			// Inflates the row layout only for a new cell and keeps its three child views in a
			// ViewHolder tag, so recycled cells skip findViewById.
			if (v == null) {


				LayoutInflater li = getLayoutInflater();
				if(sc.isWVGA()){
					v = li.inflate(R.layout.rowgrid480, null);
				} else {
					v = li.inflate(R.layout.rowgrid, null);
				}
				
					holder = new ViewHolder();
					holder.tv = v.findViewById(R.id.textView1);
					holder.iv = v.findViewById(R.id.imageView2);
					holder.shadow = v.findViewById(R.id.imageView3);
					v.setTag(holder);
				

			} else {

				
					holder = (ViewHolder) v.getTag();
				

			}
			// Only real episodes are bound. Padding positions show the bare row layout, also on
			// a recycled view.
			try {
				if(catItems.size()>position){
					holder.shadow.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					// Loads the font from assets on every bind of a real episode.
					Typeface tf = Typeface.createFromAsset(getAssets(), "tahoma.ttf");
					holder.tv.setTypeface(tf);
					holder.tv.setText(catItems.get(position).getName());				
						// Clears any background left on a recycled view before the thumbnail loads
						// with no placeholder.
						holder.iv.setBackgroundDrawable(null);
					UrlImageViewHelper.setUrlDrawable(holder.iv,catItems.get(position).getImage(), (Drawable) null);	
				} else {
					holder.shadow.setVisibility(View.INVISIBLE);
					holder.tv.setVisibility(View.INVISIBLE);
					UrlImageViewHelper.setUrlDrawable(holder.iv, null, (Drawable) null);
				}
				}catch(Exception e){
				e.printStackTrace();
			}

		
			return v;
		}

		public class ViewHolder {
			public ImageView iv;
			public TextView tv;
			public ImageView shadow;
		}
    	}
    
		public class ImageAdapter2 extends BaseAdapter {
			Context mContext;

			public ImageAdapter2(Context c) {
				mContext = c;
			}

			/**
			 * Returns at least 3 cells. Sizes 0 to 2 give 3, and 3 or more give the size itself.
			 */
			public int getCount() {
				int res=0;
				if(popItems.size()!=0 && popItems.size()>2){
					res=popItems.size();
				}else{
					res=3;
				}
				return res;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				View v = convertView;

				ViewHolder holder;

				if (v == null) {


					LayoutInflater li = getLayoutInflater();
					if(sc.isWVGA()){
						v = li.inflate(R.layout.rowgrid480, null);
					} else {
						v = li.inflate(R.layout.rowgrid, null);
					}
					
						holder = new ViewHolder();
						holder.tv = v.findViewById(R.id.textView1);
						holder.iv = v.findViewById(R.id.imageView2);
						holder.shadow = v.findViewById(R.id.imageView3);
						v.setTag(holder);
					

				} else {

					
						holder = (ViewHolder) v.getTag();
					

				}
				try {
					// Only positions backed by popItems are bound. There is no else branch, so
					// other positions get no changes here.
					if(popItems.size()>position){
						holder.shadow.setVisibility(View.VISIBLE);
						holder.tv.setVisibility(View.VISIBLE);
						Typeface tf = Typeface.createFromAsset(getAssets(), "tahoma.ttf");
						holder.tv.setTypeface(tf);
						holder.tv.setText(popItems.get(position).getName());				
						UrlImageViewHelper.setUrlDrawable(holder.iv,popItems.get(position).getImage(), (Drawable) null);	
					}
					}catch(Exception e){
					e.printStackTrace();
				}

				return v;
			}

			public class ViewHolder {
				public ImageView iv;
				public TextView tv;
				public ImageView shadow;
			}
		}
   
}
