/*
 * Feeds a chat-style list of customer service messages, where each CustomerServiceContent row's
 * data type picks one of four layouts: a left message, a right message with a loaded head image, a
 * block of hot questions, or a grid of online service staff. The hot question and staff blocks get
 * their own nested adapters, and taps on them go to listeners set from outside. The adapter also
 * listens to the list's scrolling. While scrolling it cancels pending image downloads, and when
 * scrolling stops it loads images for the visible rows through a memory cache, a disk cache and
 * background downloads, then writes each bitmap into the view whose tag matches its key.
 */
package com.welvezo.cvp.activity.customerservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.entity.CustomerServiceContent;
import com.welvezo.cvp.entity.CustomerServiceHotQuestions;
import com.welvezo.cvp.entity.CustomerServiceInfo;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.GridViewForScrollView;
import com.welvezo.cvp.widget.MyListView;
import com.welvezo.cvp.widget.x_listview_load.XListViewTopLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomerServiceChatAdapter extends BaseAdapter implements
		OnScrollListener {

	private final Context context;
	private final LayoutInflater inflater;
	private List<CustomerServiceContent> contents;
	private List<CustomerServiceHotQuestions> hotQuestions;
	private List<CustomerServiceInfo> customerServiceInfos;
	private CustomerServiceInfoAdapter infoAdapter;
	private HotQuestionAdapter hotQuestionAdapter;
	/**
	 * Both listeners must be set before the user taps a staff entry or a hot question, because the
	 * click handlers call them without a null check.
	 */
	OnCustomerServiceClickListener infoClickListener;
	OnHotQuestionClickListener hotQuestionClickListener;
	private final XListViewTopLoad listView;

	private final DiskCache imageLoader;
	/**
	 * Downloads started by loadBitmap that have not yet delivered. A task removes itself when it
	 * delivers its result, and cancelLoadTasks empties the set.
	 */
	private Set<BitmapLoadTask> loadTasks;
	// Loads the visible images on the first scroll callback that reports visible items
	private boolean autoLoadPending = true;

	/**
	 * True while the last row is on screen, as computed in onScroll.
	 */
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Re-arms the one-shot preload, so the next onScroll that reports visible rows loads their
	 * images without waiting for the list to go idle.
	 */
	public void enableAutoLoad() {
		autoLoadPending = true;
	}

	private boolean loading = false;

	/**
	 * First position to load images from when scrolling stops
	 */
	private int firstVisibleItem;

	/**
	 * Number of visible items to load images for when scrolling stops
	 */
	private int visibleItemCount;

	// In-memory cache of downloaded images
	private LruCache<String, Bitmap> bitmapCache;

	public CustomerServiceChatAdapter(Context context, XListViewTopLoad listView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		contents = new ArrayList<CustomerServiceContent>();
		hotQuestions = new ArrayList<CustomerServiceHotQuestions>();
		customerServiceInfos = new ArrayList<CustomerServiceInfo>();
		this.listView = listView;
		this.imageLoader = new DiskCache(context);
		this.loadTasks = new HashSet<BitmapLoadTask>();
		// The cache budget is one eighth of the maximum heap, in bytes, because sizeOf below
		// charges each bitmap its byte count. With a 256 MB heap the cache holds about 32 MB of
		// bitmaps before it evicts the least recently used ones.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int maxSize = maxMemory / 8;
		this.bitmapCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(key, bitmap);
			}

			protected int getBitmapSize(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// Image loading and the loading flag are driven only from these scroll callbacks, so they
		// depend on this registration.
		listView.setOnScrollListener(this);
	}

	public List<CustomerServiceContent> getContents() {
		return contents;
	}

	/**
	 * Stores the caller's list itself, not a copy, and redraws. Both getView and preloadBitmaps
	 * index this same list by position.
	 */
	public void setContents(List<CustomerServiceContent> contents) {
		this.contents = contents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh layout for the row's data type, whatever convertView holds,
		// so every binding below starts from the layout's default visibility and images. Only one
		// holder is filled, and a data type outside 0 to 3 matches neither switch.
		LeftMessageHolder leftHolder = null;
		RightMessageHolder rightHolder = null;
		GridHolder gridHolder = null;
		HotQuestionsHolder hotQuestionsHolder = null;
		CustomerServiceContent content = contents.get(position);
		int dataType = content.getDataType();
		switch (dataType) {
		case 0:
			convertView = inflater.inflate(
					R.layout.item_customer_service_content_left, null);
			leftHolder = new LeftMessageHolder();
			leftHolder.timeText = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_left_time);
			leftHolder.headImage = (ImageView) convertView
					.findViewById(R.id.item_iv_customer_service_left_head_img);
			leftHolder.contentText = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_left_content);
			leftHolder.contentImage = (ImageView) convertView
					.findViewById(R.id.item_iv_customer_service_left_img);
			leftHolder.nameText = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_left_name);
			leftHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_ll_customer_service_left_content);
			convertView.setTag(leftHolder);
			break;
		case 1:
			convertView = inflater.inflate(
					R.layout.item_customer_service_content_right, null);
			rightHolder = new RightMessageHolder();
			rightHolder.timeText = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_right_time);
			rightHolder.headImage = (ImageView) convertView
					.findViewById(R.id.item_iv_customer_service_right_head_img);
			rightHolder.contentText = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_right_content);
			rightHolder.contentImage = (ImageView) convertView
					.findViewById(R.id.item_iv_customer_service_right_img);
			rightHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_ll_customer_service_right_content);
			rightHolder.hintLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_customer_service_right_hint);
			convertView.setTag(rightHolder);
			break;
		case 2:
			convertView = inflater.inflate(
					R.layout.item_customer_service_hot_questions, null);
			hotQuestionsHolder = new HotQuestionsHolder();
			hotQuestionsHolder.changeButton = (TextView) convertView
					.findViewById(R.id.item_tv_customer_service_hot_question_change);
			hotQuestionsHolder.questionList = (MyListView) convertView
					.findViewById(R.id.item_lv_customer_service_hot_question);
			convertView.setTag(hotQuestionsHolder);
			break;
		case 3:
			convertView = inflater.inflate(
					R.layout.item_customer_service_online, null);
			gridHolder = new GridHolder();
			gridHolder.gridView = (GridViewForScrollView) convertView
					.findViewById(R.id.item_gv_customer_service);
			gridHolder.remarkText = (TextView) convertView
					.findViewById(R.id.item_tv_remark);
			convertView.setTag(gridHolder);
			break;
		}

		switch (dataType) {
		case 0:
			if (content.getCreatedate().isEmpty()) {
				leftHolder.timeText.setVisibility(View.GONE);
			} else {
				String start = content.getCreatedate();
				leftHolder.timeText.setText(DateUtil.formatMonthDayPeriodTime(start));
				leftHolder.timeText.setVisibility(View.VISIBLE);
			}
			// Left rows show the sender name and always use the logo as their head image, so no
			// head image is loaded for them.
			leftHolder.nameText.setText(content.getUserName());
			leftHolder.headImage.setImageResource(R.drawable.logo);
			bindContent(leftHolder.contentText, leftHolder.contentImage, content);
			// Tapping the content image opens ForumDetailPhotoActivity with the picture name under
			// the extra forumDetailPhoto. The listener is attached even for text rows, where the
			// image is hidden.
			leftHolder.contentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ForumDetailPhotoActivity.class);
					intent.putExtra("forumDetailPhoto", content
							.getForumChatsPic().getName());
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			if (content.getCreatedate().isEmpty()) {
				rightHolder.timeText.setVisibility(View.GONE);
			} else {
				String start = content.getCreatedate();
				rightHolder.timeText.setText(DateUtil.formatMonthDayPeriodTime(start));
				rightHolder.timeText.setVisibility(View.VISIBLE);
			}
			String headImg = content.getImageUrl();
			if (headImg != null && !headImg.isEmpty()) {
				// The head view's tag carries a position prefix, so position 3 with a.jpg gives
				// {{{3}}}a.jpg. Two rows that share one picture therefore still have distinct tags
				// for findViewWithTag, while fetchBitmap strips the prefix so both rows share one
				// cache entry.
				rightHolder.headImage.setTag("{{{" + position + "}}}" + headImg);
				loadHeadImage("{{{" + position + "}}}" + headImg, rightHolder.headImage, content.getGender());
			} else {
				// Without a URL, only gender 1 gets person_icon and every other value gets the
				// woman icon. loadHeadImage, by contrast, has a third fallback.
				if (content.getGender() == 1) {
					rightHolder.headImage.setImageResource(R.drawable.person_icon);
				} else {
					rightHolder.headImage.setImageResource(R.drawable.person_icon_woman);
				}
			}
			bindContent(rightHolder.contentText, rightHolder.contentImage, content);
			rightHolder.contentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ForumDetailPhotoActivity.class);
					intent.putExtra("forumDetailPhoto", content
							.getForumChatsPic().getName());
					context.startActivity(intent);
				}
			});
			break;
		case 2:
			// The row's own list replaces the field. This row's shuffle and item-click listeners
			// use that list and this row's adapter.
			final List<CustomerServiceHotQuestions> rowQuestions = content.getCustomerServiceHotQuestions();
			this.hotQuestions = rowQuestions;
			// An empty list leaves the nested list view without an adapter and the change button
			// without a listener.
			if(hotQuestions.size() > 0){
				// A new HotQuestionAdapter is built on each bind. The change button shuffles the
				// row's own list in place, and because that adapter shows at most five entries, a
				// shuffle changes which five appear.
				final HotQuestionAdapter rowAdapter = new HotQuestionAdapter(context);
				hotQuestionAdapter = rowAdapter;
				hotQuestionsHolder.changeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Collections.shuffle(rowQuestions);
						rowAdapter.setQuestions(rowQuestions);
					}
				});
				hotQuestionsHolder.questionList.setAdapter(hotQuestionAdapter);
				hotQuestionAdapter.setQuestions(hotQuestions);
				hotQuestionsHolder.questionList.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int index,
							long arg3) {
						hotQuestionClickListener.onHotQuestionClick(index, rowQuestions.get(index));
					}
				});
			}
			break;
		case 3:
			// infoItemClickListener indexes the list of the last bound grid
			// row. The remark shown is taken from the first entry.
			this.customerServiceInfos = content.getCustomerServiceInfos();
			// With no staff entries, the remark and the grid stay as they were inflated.
			if(customerServiceInfos.size() > 0){
				gridHolder.remarkText.setText(content.getCustomerServiceInfos().get(0).getRemark());
				// Each bind builds a fresh grid adapter, which in turn creates its own disk cache
				// and memory cache.
				infoAdapter = new CustomerServiceInfoAdapter(context, gridHolder.gridView);
				gridHolder.gridView.setAdapter(infoAdapter);
				infoAdapter.setInfos(customerServiceInfos);
				gridHolder.gridView.setOnItemClickListener(infoItemClickListener);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Reads the hotQuestions field, which holds the list of whichever hot question row was bound
	 * last, not the list of the row that was tapped.
	 */
	OnItemClickListener hotQuestionItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			CustomerServiceHotQuestions question = hotQuestions.get(position);
			hotQuestionClickListener.onHotQuestionClick(position, question);
		}
	};
	
	OnItemClickListener infoItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			CustomerServiceInfo info = customerServiceInfos.get(position);			
			infoClickListener.onInfoClick(position, info);
		}
	};
	
	/**
	 * Shuffles the field's list in place, so the row's entity sees the new order too, then pushes
	 * it to the hot question adapter created last.
	 */
	OnClickListener shuffleClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Collections.shuffle(hotQuestions);
			hotQuestionAdapter.setQuestions(hotQuestions);
		}
	};
	
	public void setInfoClickListener(OnCustomerServiceClickListener listener) {
		infoClickListener = listener;
	}
	
	public void setHotQuestionClickListener(OnHotQuestionClickListener listener) {
		hotQuestionClickListener = listener;
	}
	
	public interface OnCustomerServiceClickListener {
		void onInfoClick(int position, CustomerServiceInfo info);
	}
	
	public interface OnHotQuestionClickListener {
		void onHotQuestionClick(int position, CustomerServiceHotQuestions question);
	}
	
	/**
	 * Filetype 1 shows the body as text and hides the image. Filetype 3 hides the text and shows
	 * the picture named by getForumChatsPic, tagged with its plain URL, or logo_holder when that
	 * name is empty. Any other filetype leaves both views as inflated.
	 */
	private void bindContent(TextView contentText, ImageView contentImage,
			CustomerServiceContent content) {
		switch (content.getFiletype()) {
		case 1:
			contentText.setText(content.getBody());
			contentImage.setVisibility(View.GONE);
			contentText.setVisibility(View.VISIBLE);
			break;
		case 3:
			contentText.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);
			String imageUrl = content.getForumChatsPic().getName();
			if (imageUrl != null && !imageUrl.isEmpty()) {
				contentImage.setTag(imageUrl);
				loadImageInto(imageUrl, contentImage);
			} else {
				contentImage.setImageResource(R.drawable.logo_holder);
			}
			break;
		}
	}

	/**
	 * A null result means a download was queued. The placeholder stays until the task finds this
	 * view by its tag and sets the bitmap.
	 */
	private void loadImageInto(String url, ImageView imageView) {
		Bitmap bitmap = loadBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.logo_holder);
		}
	}

	/**
	 * These fallbacks apply while the bitmap is not yet available: gender 1 gives person_icon, 0
	 * or 2 give the woman icon, and any other value gives the customer_service icon on a white
	 * background. loadBitmap and the task clear that background to transparent once a bitmap is
	 * set.
	 */
	private void loadHeadImage(String url, ImageView imageView, int gender) {
		Bitmap bitmap = loadBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (gender == 1) {
				imageView.setImageResource(R.drawable.person_icon);
			} else if (gender == 0 || gender == 2) {
				imageView.setImageResource(R.drawable.person_icon_woman);
			} else {
				imageView.setImageResource(R.drawable.customer_service);
				imageView.setBackgroundColor(Color.parseColor("#ffffffff"));
			}
		}
	}

	/**
	 * Adds a bitmap to the memory cache unless the key is already cached.
	 */
	public void putBitmap(String key, Bitmap bitmap) {
		if (getBitmap(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmap(String key) {
		return bitmapCache.get(key);
	}

	/**
	 * Loads the images of the visible items once scrolling stops and cancels
	 * pending downloads while scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			preloadBitmaps(firstVisibleItem, visibleItemCount);
		} else {
			cancelLoadTasks();
		}
	}

	/**
	 * Records the visible range and flags whether the list reached its end.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The stored start is stepped back one row, so an idle stop also covers the row above. For
		// example, a first visible position of 5 with 6 visible rows stores 4, and preloadBitmaps
		// then walks positions 4 to 9. The checks below use the unadjusted parameter.
		if(firstVisibleItem>0){
			this.firstVisibleItem = firstVisibleItem-1;
		}else{
			this.firstVisibleItem = firstVisibleItem;
		}
		
		this.visibleItemCount = visibleItemCount;
		if (autoLoadPending && visibleItemCount > 0) {
			preloadBitmaps(firstVisibleItem, visibleItemCount);
			autoLoadPending = false;
		}

		if (firstVisibleItem == 0) {
			AppLogger.error("log", "\u6ed1\u5230\u9876\u90e8");
		}

		// Loading becomes true when the last row is on screen: first 10, 5 visible and 15 total
		// gives 15 == 15. Any other range sets it back to false on the next scroll callback.
		if (visibleItemCount + firstVisibleItem == totalItemCount) {
			AppLogger.error("log", "\u6ed1\u5230\u5e95\u90e8");
			setLoading(true);
		} else {
			setLoading(false);
		}
	}

	/**
	 * For each row in the range, queues or applies the head image under its {{{i}}} key and the
	 * content picture under its plain URL. Any exception, such as a position past the end of
	 * contents or a null picture object, is logged and ends the pass, leaving the later rows
	 * unloaded.
	 */
	private void preloadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			AppLogger.info("loadBitmaps", "max:" + (firstVisibleItem + visibleItemCount));
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				String imageUrl = contents.get(i).getImageUrl();
				String headUrl = "{{{" + i + "}}}" + imageUrl;
				if (imageUrl != null && !imageUrl.isEmpty()) {
					loadBitmap(headUrl);
				}
				String url = contents.get(i).getForumChatsPic().getName();
				if (url != null && !url.isEmpty()) {
					loadBitmap(url);
				}
			}
		} catch (Exception ex) {
			AppLogger.info("loadBitmaps", "erro:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// Keys prefixed with "{{{position}}}" are head images; the prefix is stripped before lookup
	private Bitmap fetchBitmap(String url) {
		if (url.startsWith("{{{")) {
			url = url.substring(url.indexOf("}}}") + 3);
		}
		// Checks the memory cache first and then the disk cache. A null from both means the image
		// must be downloaded.
		Bitmap bitmap = getBitmap(url);
		if (bitmap == null) {
			bitmap = imageLoader.load(url, context);
		}
		return bitmap;
	}

	/**
	 * On a cache hit, returns the bitmap and also pushes it into any attached view with this exact
	 * tag, clearing that view's background to transparent. On a miss, starts a BitmapLoadTask and
	 * returns null, so callers show a placeholder. Repeated misses for one URL start one task
	 * each.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = fetchBitmap(url);
		if (bitmap != null) {
			ImageView v = (ImageView) listView.findViewWithTag(url);
			if (v != null && bitmap != null) {
				v.setImageBitmap(bitmap);
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
		} else {
			BitmapLoadTask task = new BitmapLoadTask();
			loadTasks.add(task);
			task.execute(url);
		}
		return bitmap;
	}

	/**
	 * cancel(false) lets running downloads finish without interruption. A cancelled task skips
	 * onPostExecute, so its view is not updated, although doInBackground may already have put the
	 * bitmap in the memory cache.
	 */
	public void cancelLoadTasks() {
		if (loadTasks != null) {
			for (BitmapLoadTask task : loadTasks) {
				task.cancel(false);
			}
			loadTasks.clear();
		}
	}

	class GridHolder {
		private GridViewForScrollView gridView;
		private TextView remarkText;
	}

	class HotQuestionsHolder {
		private TextView changeButton;
		private MyListView questionList;
	}

	class LeftMessageHolder {
		private TextView timeText;
		private ImageView headImage;
		private TextView contentText;
		private TextView nameText;
		private ImageView contentImage;
		private LinearLayout contentLayout;
	}

	class RightMessageHolder {
		private TextView timeText;
		private ImageView headImage;
		private TextView contentText;
		private ImageView contentImage;
		private LinearLayout contentLayout;
		private RelativeLayout hintLayout;
	}

	/**
	 * Downloads one image off the UI thread. The url field keeps the key as it was passed,
	 * including any {{{position}}} prefix, because that prefixed form is the view tag looked up
	 * after the download.
	 */
	class BitmapLoadTask extends AsyncTask<String, Integer, Object> {
		private String url;

		@Override
		protected Object doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			onBitmapLoaded(bitmap);
		}

		protected Bitmap downloadBitmap(String... params) {
			url = params[0];
			String imageUrl = url;
			// The download and the cache both use the name without the position prefix.
			if (imageUrl.startsWith("{{{")) {
				imageUrl = imageUrl.substring(imageUrl.indexOf("}}}") + 3);
			}
			AppLogger.info("loadBitmaps", "url:" + imageUrl + " imageUrl:" + url);
			Bitmap bitmapUrl = null;
			// Only names starting with "http:" or "https:" are used as they are. Anything else is
			// appended to the file server's download path.
			if (imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
				bitmapUrl = BitmapLoader.downloadUserBitmap(imageUrl, context);
			} else {
				bitmapUrl = BitmapLoader.downloadUserBitmap("http://files.example:8081/file/down/"
						+ imageUrl, context);
			}

			if (bitmapUrl != null) {
				// Stored in memory under the stripped name, which is the key that fetchBitmap
				// looks up.
				putBitmap(imageUrl, bitmapUrl);
			}
			return bitmapUrl;
		}

		/**
		 * Runs on the UI thread. The bitmap is written to disk only when a view with the tag is
		 * still attached; otherwise it stays only in the memory cache. notifyDataSetChanged
		 * rebinds the rows, and their loadBitmap calls then find the bitmap in memory.
		 */
		protected void onBitmapLoaded(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView v = (ImageView) listView.findViewWithTag(url);
			if (v != null && bitmap != null) {
				v.setImageBitmap(bitmap);
				String imageUrlSave = url;
				if (imageUrlSave.startsWith("{{{")) {
					imageUrlSave = imageUrlSave.substring(imageUrlSave
							.indexOf("}}}") + 3);
				}
				imageLoader.save(imageUrlSave, bitmap);
				v.setBackgroundColor(Color.parseColor("#00000000"));
				notifyDataSetChanged();
			}
			// The task is removed whether or not a view was found, so finished tasks do not stay
			// in the set.
			loadTasks.remove(this);
		}
	}
}
