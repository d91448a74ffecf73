/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget): a plain vertical wheel without
 * animation. It shows the visible items around the current one, the current one in the middle and
 * the others dimmed; dragging moves it by whole items and tapping a row selects that row. Each
 * change of the current item goes to the changing listeners. A cyclic wheel wraps at both ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastTouchY;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index outside the items wraps on a cyclic wheel and is ignored on another. */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** One row per visible place, current item in the middle; places past the ends stay blank. */
	private void rebuild() {
		removeAllViews();
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (isCyclic) {
				index = (index % count + count) % count;
			}
			boolean inRange = index >= 0 && index < count;
			View row = viewAdapter.getItem(inRange ? index : 0, null, this);
			if (!inRange) {
				row.setVisibility(INVISIBLE);
			} else if (offset != 0) {
				row.setAlpha(0.4f);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rows = getChildCount();
		if (rows == 0 || getHeight() == 0) {
			return true;
		}
		float rowHeight = (float) getHeight() / rows;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up by one row brings the next item to the middle.
			int steps = (int) ((lastTouchY - event.getY()) / rowHeight);
			if (steps != 0) {
				dragged = true;
				lastTouchY -= steps * rowHeight;
				int target = currentItem + steps;
				if (!isCyclic) {
					target = Math.max(0, Math.min(itemsCount() - 1, target));
				}
				setCurrentItem(target);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - rows / 2);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
