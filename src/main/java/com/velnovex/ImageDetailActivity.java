/*
 * Shows a full-screen, swipeable gallery of images listed in a remote JSON feed. onCreate sets up
 * an image fetcher with a cache sized to the display and starts RetreiveJsonTask, which downloads
 * the feed through JSONParser and fills the shared item list in the background. When that finishes
 * without error, onPostExecute builds the ViewPager and its adapter, whose pages are
 * ImageDetailFragment instances made from each item's path. The page listener keeps
 * mCurrentPosition and the caption in step, and that position is saved across recreation. A close
 * button with custom touch feedback ends the activity.
 */
package com.velnovex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnovex.util.ImageCache.ImageCacheParams;
import com.velnovex.util.ImageFetcher;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageDetailActivity extends FragmentActivity implements OnClickListener {

	private static final int REQ_CODE_PICK_IMAGE = 1;
	private static final int REQ_CODE_VIEW_IMAGE = 2;
	private ImageFetcher mImageFetcher;
	private TextView mTextViewIndex;
	private ImageButton mImageButtonClose;
	/**
	 * Index of the shown page; -1 when a saved state held no index, in which case the pager stays
	 * on its default page.
	 */
	private int mCurrentPosition;
	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	private AlertDialog mAlertDialogLoading;
	private Handler mHandler;
	/**
	 * Filled by RetreiveJsonTask and read by the adapter and the caption; the pager is built only
	 * after the download ends, so its page count is fixed at that moment.
	 */
	private ArrayList<ImageFileItem> mListImageFileItems;
	private RetreiveJsonTask mRetreiveJsonTask;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Half the longer screen side becomes the fetcher's target size, e.g. a 720x1280 display
        // gives 1280 / 2 = 640.
        int longest = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
        longest = longest / 2;
        
        ImageCacheParams cacheParams = new ImageCacheParams(this, Globals.cacheDir);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        
        mHandler = new Handler();
		mListImageFileItems = new ArrayList<ImageFileItem>();
        
        if (savedInstanceState != null) {
        	mCurrentPosition = savedInstanceState.getInt(Globals.EXTRA_TAG_GALLERY_INDEX, -1);
        } else {
        	// With the list still empty, size()-1 is -1, which the clamp on the next line turns
        	// into 0, so a fresh start opens the first page.
        	mCurrentPosition = mListImageFileItems.size()-1;
        	mCurrentPosition = (mCurrentPosition < 0) ? 0 : mCurrentPosition;
        }
		// The feed is downloaded in the background, started only now so that the position code
		// above always sees the list still empty.
		mRetreiveJsonTask = new RetreiveJsonTask();
		mRetreiveJsonTask.execute("");
        
        mImageFetcher = new ImageFetcher(this, longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
        mTextViewIndex = (TextView) findViewById(R.id.gallery_textView1);
        mImageButtonClose = (ImageButton) findViewById(R.id.closeButton);
        // Only a touch listener is attached; both the press feedback and the close action live in
        // mOnTouchListenerImageButtons.
        mImageButtonClose.setOnTouchListener(mOnTouchListenerImageButtons);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause, which sets the flag back to true and flushes the cache when the
		// activity leaves the foreground.
		mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		if (mAlertDialogLoading != null && mAlertDialogLoading.isShowing()) {
			mAlertDialogLoading.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onDestroy.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled task skips onPostExecute, so no pager is built on a destroyed activity.
		mRetreiveJsonTask.cancel(false);
		mImageFetcher.closeCache();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("dev", "onSaveInstanceState");
	    // Read back in onCreate under the same key, with -1 as the default when absent.
	    outState.putInt(Globals.EXTRA_TAG_GALLERY_INDEX, mCurrentPosition);
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Returns the ImageFetcher shared by this activity.
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Toggles the low-profile mode of the system bars.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		// Reading the current flags makes each click flip the state, so two clicks return the bars
		// to visible.
		final int vis = mPager.getSystemUiVisibility();
		if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * The page count comes from the size passed in, not from the list, so it stays as it was when
	 * the pager was built unless setSize is called.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}
		
		public void setSize(int size) {
			mSize = size;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and recreate every page whenever the
			// data set is reported as changed.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new fragment built from the item's path, which holds the image link
			// from the feed.
			return ImageDetailFragment.newInstance(mListImageFileItems.get(position).path);
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Besides the base class clean-up, the fragment is also removed in a separate
	        // transaction on its own manager.
	        FragmentManager manager = ((Fragment)object).getFragmentManager();
	        FragmentTransaction trans = manager.beginTransaction();
	        trans.remove((Fragment)object);
	        trans.commit();
	    }
	}
	
	/**
	 * Orders items by getCreationDate: an item with a null date sorts before a dated one, and a
	 * later date sorts after an earlier one.
	 */
	private class ImageFileItem implements Comparable<ImageFileItem>{
		String path;
		String name;
		SimpleDateFormat simpleDateFormat;
		
		public ImageFileItem(String p){
			path = p;
			simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
		}
		
		@Override
		public int compareTo(ImageFileItem another) {
			if (another == null) return 1;
			Date myDate = this.getCreationDate();
			Date anotherDate = another.getCreationDate();
			if (myDate == null && anotherDate == null) {
				return 0;
			} else if (myDate == null && anotherDate != null) {
				return -1;
			} else if (myDate != null && anotherDate == null) {
				return 1;
			} else if (myDate.after(anotherDate)) {
				return 1;
			} else {
				return -1;
			}
		}
		
		// Parses the name as a timestamp, falling back to the file's modification time
		public Date getCreationDate() {
			Date d;
			try {
				// Only 13-character names fit the yyMMdd_HHmmss pattern, such as 130512_143000;
				// any other length, a parse failure or a null name drops to the file fallback.
				if (name.length() != 13) throw new Exception();
				d = simpleDateFormat.parse(name);
			}catch(Exception e){
				File file = new File(path);
				// File.lastModified returns 0 when no file exists at the path, which gives the
				// epoch date.
				d = new Date(file.lastModified());
			}
			return d;
		}
	}
	
	private void imageButtonClicked(int imageButtonID) {
		switch (imageButtonID) {
			case R.id.closeButton: 
				finish();
				break;

		default:
			break;
		}
	}
	
	private void updateTextViewIndex() {
		int index = mCurrentPosition;
		// Skips the update while the position lies outside the loaded list, for instance before
		// the feed arrives.
		if (index < 0 || index >= mListImageFileItems.size()) return;
		String name = mListImageFileItems.get(index).name;
		// Names longer than 150 characters are cut to 150 and marked with an ellipsis.
		if (name.length() > 150) {
			name = name.substring(0, 150) + "...";
		}
		// The name is HTML-escaped so markup characters in the feed text show literally; the
		// second line counts from 1, so index 2 of 5 items shows 3, the separator string, then 5.
		mTextViewIndex.setText(Html.fromHtml(
				TextUtils.htmlEncode(name) + "<br />" + 
				(index+1) + this.getString(R.string.index_text_separator) + mListImageFileItems.size()));
	}
	
	@SuppressLint("NewApi")
	private OnTouchListener mOnTouchListenerImageButtons = new OnTouchListener() {
		// Tracks whether the current press is still over the button; dragging outside clears it so
		// lifting the finger does nothing.
		boolean isTouchInsideView;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouchInsideView = true;
					// Dims the button while pressed: by alpha on newer platforms, by a highlight
					// background colour on older ones.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) v.setAlpha(0.4f);
					else v.setBackgroundColor(getResources().getColor(R.color.image_button_selected));
					break;
				case MotionEvent.ACTION_UP:
					if(isTouchInsideView) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) v.setAlpha(1f);
						else v.setBackgroundColor(getResources().getColor(R.color.transparent));
						// Lifting inside the button restores its look and runs the action for its
						// id.
						imageButtonClicked(v.getId());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getX();
					int y = (int) event.getY();
					// Coordinates are relative to the view, so a value below 0 or at or past its
					// width or height means the finger has left it.
					if(x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) v.setAlpha(1f);
						else v.setBackgroundColor(getResources().getColor(R.color.transparent));
						isTouchInsideView = false;
					}
				default:
					break;
			}
			// Consuming every event keeps the view's own click handling from running, so all
			// actions go through imageButtonClicked.
			return true;
		}
	};
	
	/**
	 * Downloads the feed off the UI thread, turns each entry into an ImageFileItem, and lets
	 * onPostExecute build the pager only when no exception was recorded.
	 */
	class RetreiveJsonTask extends AsyncTask<String, Void, JSONArray> {
		private Exception exception;

	    protected JSONArray doInBackground(String... urls) {
	    	JSONArray feed = null;
			try {
				JSONParser jParser = new JSONParser();
				feed = jParser.getJSONFromUrl("http://feed.example/gallery/list.json");

				// A null feed from a non-200 reply makes feed.length() throw, which the outer
				// catch records like any other failure.
				for (int i = 0; i < feed.length(); i++) {
				    try {
				    	// An entry missing its text or image key is logged and skipped, so the
				    	// list can be shorter than the feed.
				    	String text = feed.getJSONObject(i).getString("text");
			            String link = feed.getJSONObject(i).getString("image");
			            ImageFileItem ift = new ImageFileItem(link);
			    		ift.name = text;
			    		mListImageFileItems.add(ift);
				    } catch (JSONException e) {
				    	e.printStackTrace();
				    }
				}
			} catch(Exception e) {
				feed = null;
				// Any failure, including the RuntimeException thrown by JSONParser, is kept so
				// onPostExecute skips building the pager; items added before it stay in the list.
				this.exception = e;
			}
			return feed;
	    }

	    protected void onPostExecute(JSONArray feed) {
		    if (exception == null) {
		    	runOnUiThread(new Runnable(){
			    	public void run(){
			    		Log.e("dev", "onPostExecute run");
			    		// The adapter's size is taken once here from the filled list.
			    		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mListImageFileItems.size());		
						mPager = (ViewPager)findViewById(R.id.pager);
						mPager.setAdapter(mAdapter);
				        mPager.setOnPageChangeListener(mOnPageChangeListener);
				        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
				        // Two pages on each side of the current one stay loaded.
				        mPager.setOffscreenPageLimit(2);
				        // A position of -1 leaves the pager on its first page; the caption is set
				        // directly so it appears even when the selected page does not change.
				        if (mCurrentPosition != -1) mPager.setCurrentItem(mCurrentPosition);
				        updateTextViewIndex();
			    	}
		        });
		    }
        }
	}
	
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			// Keeping this field current is what lets onSaveInstanceState restore the same page.
			mCurrentPosition = position;
			updateTextViewIndex();
		}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * Fetches one URL and parses the whole response body as a single JSON array.
	 */
	public class JSONParser {
		private final static String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_5) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.65 Safari/537.31";
		
		public JSONArray getJSONFromUrl(String theUrl) {
			JSONArray feed = null;
			HttpURLConnection con = null;
	        try {
	        	URL url = new URL(theUrl);
	        	con = (HttpURLConnection) url.openConnection();
	        	// A fixed browser-style User-Agent header is sent with every request.
	        	con.setRequestProperty("User-Agent", USER_AGENT);
	        	
	        	if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
	                StringBuffer buffer = new StringBuffer(4096);
	                String line;

	                while ((line = reader.readLine()) != null) buffer.append(line);
	                reader.close();

	                feed = new JSONArray(buffer.toString());
	        	}

	        } catch (IOException e) {
	        	// I/O and parse errors leave as unchecked exceptions, which RetreiveJsonTask
	        	// catches and records.
	        	throw new RuntimeException(e);
	        } catch (JSONException e) {
	        	throw new RuntimeException(e);
	        } finally {
	        	// The connection is released on success and on failure alike.
	        	if (con != null) con.disconnect();
	        }

			// null unless the server answered with HTTP 200
			return feed;
		}
	}
}
