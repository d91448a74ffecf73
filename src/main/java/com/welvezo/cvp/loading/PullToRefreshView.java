/*
 * Wraps one AdapterView or ScrollView between a header added in code and a footer added after
 * inflation, and turns a vertical drag at the content's top or bottom edge into a refresh or
 * load-more gesture. onInterceptTouchEvent takes over a move when canPullMove finds the content at
 * that edge and sets pullDirection. onTouchEvent then shifts the header's top margin, which slides
 * the whole column, and on release it either starts a refresh that calls the listener or snaps
 * back. State 4, set when a refresh starts, blocks new pulls until the matching complete method
 * resets it.
 */
package com.welvezo.cvp.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class PullToRefreshView extends LinearLayout {
	
	private LayoutInflater inflater;
	
	/**
	 * The header's layout params. Its topMargin is the only position value of a pull:
	 * -headerHeight hides the header, 0 shows it fully, and values below -headerHeight push the
	 * content up to reveal the footer.
	 */
	private LinearLayout.LayoutParams headerParams;
	
	private View headerView;
	
	private View footerView;
	
	private AdapterView<?> adapterView;
	
	private ScrollView scrollView;
	
	private RotateAnimation rotateUpAnimation;
	
	private RotateAnimation rotateDownAnimation;

	private int footerHeight;
	
	private int headerHeight;
	
	private int lastTouchY;
	
	/**
	 * The value is 2 while idle or short of the threshold, 3 once the margin reaches 0, and 4
	 * while refreshing; footerState uses 2, 3 and 4 likewise for the footer.
	 */
	private int headerState;
	
	private int footerState;
	
	/**
	 * pullDirection: 1 : pulling down to refresh, 0 : pulling up to load more
	 */
	private int pullDirection;
	
	private ImageView headerImage;
	
	private ImageView footerImage;
	
	private TextView footerText;
	
	private ProgressBar footerProgress;
	
	private OnHeaderRefreshListener headerListener;
	
	private OnFooterRefreshListener footerListener;
	
	private boolean enablePullRefresh = true;
	
	private boolean enablePullLoadMore = true;
	
	private  boolean touchDisabled;

	/**
	 * Off by default. Until setFooter(true) is called, upward pulls at the bottom are still
	 * intercepted, but onTouchEvent neither moves the header nor starts a footer refresh.
	 */
	private boolean hasFooter;
	
	/** 
	 * 执行过渡动画的缩放比例 
	 */
	private float pullScale;
	
	/** 
	 * 过渡动画之前被缩放的头部背景 
	 */
	private Drawable frameDrawable;
	
	/** 
	 * 动画结束标识 
	 */
	private boolean frameShown = false;
	
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Builds the two 150 ms arrow turns, 0 to -180 degrees and back about the arrow's centre, with
	 * fillAfter holding the final angle. It then starts in state 2 and adds the header as the
	 * first child.
	 */
	private void initView() {		
		setOrientation(LinearLayout.VERTICAL);
		// 实例化旋转动画效果startAnimation
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);
		
		// 监听还原动画效果
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);
		
		headerState = 2;
		inflater = LayoutInflater.from(getContext());
		
		initHeader();
	}

	private void initHeader() {
		headerView = inflater.inflate(R.layout.loading_refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		
		// The header is measured before any layout pass to learn its height, then added with minus
		// that height as its top margin, so it sits just above view; a 120 px header gets -120.
		measureChild(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = -(headerHeight);
		addView(headerView, headerParams);
	}
	
	private void measureChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Width comes from the params with no parent size. Height is EXACTLY for a positive fixed
		// height, otherwise UNSPECIFIED, so the child reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0)
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		else
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void initFooter() {
		footerView = inflater.inflate(R.layout.loading_refresh_footer, this, false);
		footerImage = (ImageView)footerView.findViewById(R.id.pull_to_load_image);
		footerText = (TextView)footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar)footerView.findViewById(R.id.pull_to_load_progress);
		
		measureChild(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		addView(footerView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added before the check, so one content child gives the three required
		// children: header, content and footer.
		initFooter();
		findChildViews();
	}
	
	private void findChildViews() {
		int childCount = getChildCount();
		if (childCount < 3)
			throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");

		// The last child, the footer, is skipped. An AdapterView does not end the loop, so a later
		// ScrollView is also kept, while the first ScrollView stops it.
		for (int i = 0; i < childCount-1 ; ++i) {
			View child = getChildAt(i);

			if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
			}
			if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
				break;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int eventY = (int)event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = eventY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture from the child. lastTouchY is not updated here, so
			// the delta counts from the down point.
			if (canPullMove(eventY - lastTouchY)) {
				return true;
			}
			break;
		}
		return false;
	}
	
	private boolean canPullMove(int currentY) {
		// A positive currentY means the finger moved down; no pull starts while either state is 4.
		if (headerState == 4 || footerState == 4)
			return false;
		
		// for AdapterView
		if (adapterView != null) {
			// Pull Refresh
			if (currentY > 0) {
				if(!enablePullRefresh)
					return false;
				
				View child = adapterView.getChildAt(0);
				if (child == null)
					return false;
				if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
					pullDirection = 1;
					return true;
				}
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				// Also accepts a first row within 11 px of the top padding; for example, padding
				// 10 and top 18 differ by 8.
				if ((adapterView.getFirstVisiblePosition() == 0 && Math.abs(top-padding) <= 11)) {
					pullDirection = 1;
					return true;
				}
			}
			// Pull UpLoad
			else if (currentY < 0) {
				if(!enablePullLoadMore)
					return false;

				View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (child == null)
					return false;
				// A pull-up needs the adapter's last item to be visible, with its bottom not below
				// this view's height.
				if (child.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
					pullDirection = 0;
					return true;
				}
			}
		}
		
		// ScrollView
		if (scrollView != null) {
			// this is scrollView's child
			View child = scrollView.getChildAt(0);
			// Pull Refresh  1,scroll to top; 2,pull down
			if (currentY > 0 && (scrollView.getScrollY() == 0)) {
				pullDirection = 1;
				return true;
			}
			// Pull Up Load  1,scroll to bottom; 2,pull up
			if (currentY < 0 && (child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()))
			{
				// The bottom counts as reached when the content height fits within the view height
				// plus the scroll, e.g. 1500 <= 1000 + 500.
				pullDirection = 0;
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchDisabled) {
			return true;
		}
		boolean handle = true;
		int eventY = (int)event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			frameShown = false;
			int top = getHeaderTopMargin();
			if(pullDirection == 1)
			{
				// A margin of 0 or more means the header was pulled fully into view, so the
				// refresh starts; anything less hides the header again.
				if(top >= 0){
					startHeaderRefresh();
				}else{
					setHeaderTopMargin(-(headerHeight));
				}
			}
			else if(pullDirection == 0 && hasFooter)
			{
				// The footer needs the margin at or past -(headerHeight + footerHeight), e.g. -200
				// for a 120 px header and an 80 px footer.
				if(Math.abs(top) >= headerHeight + footerHeight){
					startFooterRefresh();
				}else{
					setHeaderTopMargin(-(headerHeight));
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			int currentY = eventY - lastTouchY;
			// Pull Refresh
			if(pullDirection == 1)
				updateHeaderState(currentY);
			// Pull Up Load
			else if(pullDirection == 0 && hasFooter)
				updateFooterState(currentY);
			
			// Updating this after each move makes every move add only its own distance.
			lastTouchY = eventY;
			updatePullFrame();
			break;
		default:
			break;
		}
		handle = super.onTouchEvent(event);
		return handle;
	}
	
	private void updateHeaderState(int currentY) {
		// Sets state 3 at or past margin 0, and state 2 between -headerHeight and 0; the header
		// image is left to updatePullFrame.
		float topMargin = moveHeader(currentY);
		
		if (topMargin >= 0 && headerState != 3) {
			headerState = 3;
		} 
		else if (topMargin < 0 && topMargin > -headerHeight && headerState != 2) {
			headerState = 2;
		}
	}
	
	private void updateFooterState(int currentY) {
		int top = moveHeader(currentY);

		// The arrow flips once on crossing the threshold; below the threshold it turns back only
		// if it had flipped.
		if (Math.abs(top) >= headerHeight + footerHeight && footerState != 3) {
			footerText.setText(R.string.pull_to_refresh_footer_release_label);
            headerImage.setImageResource(R.drawable.loading);
			footerImage.clearAnimation();
			footerImage.startAnimation(rotateUpAnimation);
			footerState = 3;
		} 
		else if (Math.abs(top) < headerHeight + footerHeight) {
			if (footerState == 3) {
				footerImage.clearAnimation();
				footerImage.startAnimation(rotateDownAnimation);
			}
            headerImage.setImageResource(R.drawable.loading);

			footerText.setText(R.string.pull_to_refresh_footer_pull_label);
			footerState = 2;
		}
	}

	private int moveHeader(int currentY) {
		// The drag is damped to 30%: a 50 px move on margin -120 gives -105, and the int cast
		// truncates toward zero.
		float topMargin = headerParams.topMargin + currentY * 0.3f;
		// Moves that would bring the header down during a pull-up, or push it past hidden during a
		// pull-down, are dropped, and the margin is returned unchanged.
		if (currentY > 0 && pullDirection == 0 && Math.abs(headerParams.topMargin) <= headerHeight) {

		} 
		else if (currentY < 0 && pullDirection == 1 && Math.abs(headerParams.topMargin) >= headerHeight) {

		} 
		else {
			headerParams.topMargin = (int) topMargin;
			headerView.setLayoutParams(headerParams);
			invalidate();
		}

		return headerParams.topMargin;
	}
	
	public void startHeaderRefresh() {
		// State 4 is set first so that canPullMove rejects new pulls; margin 0 holds the header in
		// view while the looping animation plays.
		headerState = 4;
		setHeaderTopMargin(0);
		headerImage.clearAnimation();
		AnimationDrawable mFrameAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.loading_showing);
		headerImage.setImageDrawable(mFrameAnimation);
        mFrameAnimation.start();

		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void startFooterRefresh() {
		footerState = 4;
		// This margin holds the footer in view, and the progress bar replaces the arrow until
		// onFooterRefreshComplete.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerImage.setVisibility(View.GONE);
		footerImage.clearAnimation();
		footerImage.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	/** Ends a header refresh: the header hides again and a new pull can start. */
	public void onHeaderRefreshComplete() {
		headerState = 2;
		setHeaderTopMargin(-headerHeight);
	}

	/** Ends a footer refresh: the footer shows its pull label again and a new pull can start. */
	public void onFooterRefreshComplete() {
		footerState = 2;
		setHeaderTopMargin(-headerHeight);
		footerProgress.setVisibility(View.GONE);
		footerImage.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
	}
	
	private int getHeaderTopMargin() {
		return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
	}
	
	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}
	
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}
	
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}
	/**
	 * 设置是否开启下拉刷新功能,true时开启
	 * @param enablePullRefresh
	 */
	public void setEnablePullTorefresh(boolean enablePullRefresh){
		this.enablePullRefresh = enablePullRefresh;
	}
	/**
	 * 设置上拉加载数据,true时开启
	 * @param enablePullLoadMore
	 */
	public void setEnablePullLoadMoreDataStatus(boolean enablePullLoadMore){
		this.enablePullLoadMore = enablePullLoadMore;
	}
	
	
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
	
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
	
	public  void setFooter(boolean hasFooter){
		this.hasFooter = hasFooter;
	}
	
	public void updatePullFrame() {
		// Runs only while the margin is below 20. pullScale is the squared share of the header in
		// view: a 100 px header at margin -50 gives 0.5, squared 0.25. Between 0.02 and 0.9 the
		// first frame is drawn at that scale. From 0.9 on, about margin -5 for a 100 px header,
		// the show animation starts once, until the scale drops back or the finger lifts.
		if(headerParams.topMargin < 20) {
	        pullScale = (headerParams.topMargin + headerHeight) / (float)headerHeight;
	        pullScale = pullScale * pullScale;
	        if(pullScale > 0.02 && pullScale < 0.9) {
	            frameShown = false;
	            if(frameDrawable == null) {
	                frameDrawable = getResources().getDrawable(R.drawable.pull_end_image_frame_00);
	            }
	            Drawable d = scaleDrawable(frameDrawable, pullScale);
	            headerImage.setImageDrawable(d);
	        } else if(pullScale >= 0.9 && !frameShown) {
	        	AnimationDrawable mFrameAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.loading_show);
	    		headerImage.setImageDrawable(mFrameAnimation);
	    		mFrameAnimation.start();
	            frameShown = true;
	        }
		}  
	}

	/**
	 * Returns a bitmap of the drawable's intrinsic size scaled by the matrix. When that size is
	 * not positive it returns null, which clears the image. toBitmap needs a BitmapDrawable.
	 */
	private Drawable scaleDrawable(Drawable drawable, float scale) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		Bitmap oldImg = toBitmap(drawable);
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		Drawable newImg = null;
		if (w > 0 && h > 0) {
			Bitmap newBmp = Bitmap.createBitmap(oldImg, 0, 0, w, h, m, true);
			newImg = new BitmapDrawable(this.getResources(), newBmp);
		}
		return newImg;
	}

	private Bitmap toBitmap(Drawable drawable) {
		return ((BitmapDrawable)drawable).getBitmap();
	}
	


}
