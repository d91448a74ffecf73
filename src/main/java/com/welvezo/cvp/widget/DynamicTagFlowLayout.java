/*
 * Arranges child views left to right and starts a new row when the next child would pass the
 * available width, honoring each child's margins. onMeasure sizes the group as the widest row by
 * the sum of row heights. onLayout repeats the same row split against the real width, stores it in
 * rows and rowHeights, and then places each child. Given a non-null list, setTags and
 * setRemindCityChangeHistoryTag each replace all children with generated TextViews and request a
 * new layout, and their clicks go to the single listener set through setOnTagItemClickListener.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 有边距的流式布局
 */
public class DynamicTagFlowLayout extends ViewGroup {

    /**
     * Index-aligned with rowHeights: entry i holds the children of row i, and both lists are
     * rebuilt from empty on every onLayout.
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();
    /**
     * Copy of the list last passed to setTags; each tag view's text is taken from it by index.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Copy of the list last passed to setRemindCityChangeHistoryTag.
     */
    private List<CityRegionsList> cityHistory = new ArrayList<>();
    /**
     * Read at click time, so a listener set after the tags are built still receives their clicks.
     */
    private DynamicTagFlowLayout.TagClickListener tagClickListener;


    public DynamicTagFlowLayout(Context context) {
        this(context, null);
    }

    public DynamicTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Each child is measured with the parent's own specs, and its margins are then added,
            // so childWidth and childHeight are the space it takes in a row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Every child must carry MarginLayoutParams; XML children get them from
            // generateLayoutParams and the tag builders pass them explicitly, otherwise this cast
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            AppLogger.info("MesureLine", "lp.topMargin:" + lp.topMargin);
            AppLogger.info("MesureLine", "childWidth:" + childWidth + " childHeight:" + childHeight + " lineWidth" +
                    ':' + lineWidth + " sizeWidth:" + sizeWidth
                    + " lineHeight:" + lineHeight);
            // A child that would push the row past sizeWidth closes the row: the row's width feeds
            // the maximum, its height joins the total, and the child starts the next row. With
            // sizeWidth 300 and three children 120 wide, the rows hold 240 and 120, so width ends
            // as 240.
            if (lineWidth + childWidth > sizeWidth) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child has no successor to close its row, so that row is folded in here;
            // with no children the loop never runs and both totals stay 0.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        AppLogger.info("MesureLine", "modeWidth:" + modeWidth + " width:" + width + " modeHeight:" + modeHeight + " height:" + height);
        // An EXACTLY spec is taken as given, while AT_MOST and UNSPECIFIED report the computed
        // rows instead.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width
                , (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared first because onLayout can run many times and the lists must describe only the
        // current children.
        rows.clear();
        rowHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, but against getWidth(). If the first child alone is
            // wider than the view, an empty row of height 0 is recorded before it, which moves
            // nothing.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width) {
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;
                // The new row's height starts from the wrapping child, and the max below keeps it
                // there or raises it.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // The row still open after the loop is stored here, so rows holds at least one entry even
        // when there are no children.
        rowHeights.add(lineHeight);
        rows.add(lineViews);

        int left = 0;
        int top = 0;
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            List<View> lineViews1 = rows.get(i);
            lineHeight = rowHeights.get(i);
            int clCount = lineViews1.size();
            for (int j = 0; j < clCount; j++) {
                View child = lineViews1.get(j);
                // GONE children were still counted when the rows were split, but they get no
                // position here.
                if (child.getVisibility() == View.GONE)
                    continue;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                // Each child sits inside its margins. left then advances past the child and both
                // horizontal margins, and the next row starts at left 0, below the tallest item of
                // this row.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            top += lineHeight;
            left = 0;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets children inflated from XML read layout_margin attributes, which both layout passes
        // rely on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * A null list changes nothing. Otherwise it replaces every child with one view per tag. Each
     * view's tag is its index in tags.
     */
    public void setTags(List<String> tags) {
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
            removeAllViews();
            // A single params object is shared by every tag view, so all of them get the same
            // 25/20 pixel margins, and changing it affects them all.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(25, 20, 25, 20);
            for (int i = 0; i < this.tags.size(); i++) {
                TextView tv = new TextView(getContext());
                // Tag views are numbered 0, 1, 2 in list order, so a click listener can map the
                // view back to its entry in tags.
                tv.setTag(i);
                // Text size is in scaled pixels, while padding is in raw pixels.
                tv.setTextSize(15);
                tv.setText(this.tags.get(i));
                tv.setPadding(25, 20, 25, 20);
                tv.setTextColor(0xFF666666);
                tv.setBackgroundResource(R.drawable.bg_corners_gray);
                addView(tv, lp);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagClickListener != null) {
                            tagClickListener.onTagClick(v);
                        }
                    }
                });
            }
            // Needed because the new children change the row breaks and the measured height.
            requestLayout();
        }
    }

    /**
     * Same replacement flow as setTags, applied to city history entries with smaller margins,
     * padding and text; a null list is ignored.
     */
    public void setRemindCityChangeHistoryTag(List<CityRegionsList> personHistory) {
        if (personHistory != null) {
            this.cityHistory.clear();
            this.cityHistory.addAll(personHistory);
            removeAllViews();
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            for (int i = 0; i < this.cityHistory.size(); i++) {
                TextView childView = new TextView(getContext());
                childView.setTag(i);
                childView.setTextSize(12);
                // The label is the city name followed by the name of its first region when the
                // region list is not empty, otherwise the city name alone.
                if (cityHistory.get(i).getRegionLists().size() > 0) {
                    childView.setText(cityHistory.get(i).getCityName() + cityHistory.get(i).getRegionLists().get(0).getName());
                } else {
                    childView.setText(cityHistory.get(i).getCityName());
                }
                childView.setPadding(24, 16, 24, 16);
                childView.setTextColor(0xFF666666);
                childView.setBackgroundResource(R.drawable.btn_white_with_gray_line);
                // The entry object becomes the view's tag, so the clicked view passed to the
                // listener carries its CityRegionsList entry.
                childView.setTag(cityHistory.get(i));

                addView(childView, lp);

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagClickListener != null) {
                            tagClickListener.onTagClick(v);
                        }
                    }
                });
            }
            requestLayout();
        }
    }

    /**
     * Receives the clicked tag view itself; callers recover the item through its tag.
     */
    public interface TagClickListener {
        void onTagClick(View view);
    }

    public void setOnTagItemClickListener(DynamicTagFlowLayout.TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
