/*
 * Builds a horizontal ruler of number labels between min and max inside a scroll view, and snaps
 * to the label under the center when scrolling stops. The constructor reads the label, bounds,
 * step type and start value from XML, then calls setupViews. setupViews fills values and registers
 * a stop listener and a touch listener. On the first pre-draw pass it pads the row, inflates one
 * item per value and posts scrollRunnable to move to the start value. The chosen label text is
 * kept in scrollValue; setScrollViewValue moves the ruler without changing that text.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class Ruler extends LinearLayout {


    public String getScrollValue() {
        return scrollValue;
    }

    public void setScrollValue(String scrollValue) {
        this.scrollValue = scrollValue;
    }

    /**
     * Holds the text of the last snapped label; before any snap it holds the XML start value as
     * String.valueOf(float) gives it, e.g. 36 becomes "36.0".
     */
    public String scrollValue = "";
    Boolean initialized = false;
    /**
     * count is the index of the last label, so values holds count + 1 entries.
     */
    int count = 0;// 数组的长度
    /**
     * type 0 gives half-unit steps; any other value gives whole units.
     */
    int type = 0;
    int min = 0;
    int max = 0;
    String label = "";
    float value = 0;
    TextView titleView;
    TextView itemTextView;
    private LinearLayout container;
    private int width;
    String[] values;
    private int scrollOffset = 0;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Centers the label for value. With half steps, value 36.5 and min 35 give index 3,
            // and 40-pixel items scroll to 3 * 40 + 20 = 140.
            if (type == 0) {
                scrollView.scrollTo((int) ((value - min) * 2) * itemTextView.getWidth() + itemTextView.getWidth() / 2, 0);
            } else {
                // With whole steps the cast applies to the offset alone, so value 36.7 with min 35
                // lands on index 1.
                scrollView.scrollTo((int) (value - min) * itemTextView.getWidth() + itemTextView.getWidth() / 2, 0);
            }
        }
    };

    Context context;
    View rootView;
    myHorizontalScrollView scrollView;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getType() {
        return type;
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = View.inflate(getContext(), R.layout.myhorizontalscrollview, this);

        // Attributes are read by position in the Ruler styleable: 0 label, 1 max, 2 min, 3 type, 4
        // value. Each numeric default is 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Ruler);
        max = ta.getInteger(1, 0);
        min = ta.getInteger(2, 0);
        type = ta.getInteger(3, 0);
        label = ta.getString(0);
        value = ta.getFloat(4,0);
        ta.recycle();

        setScrollValue(String.valueOf(value));

        setupViews(rootView);

    }

    private void setupViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.scrollviewtv2);
        titleView.setText(label);
        container = (LinearLayout) rootView.findViewById(R.id.testlayout);
        scrollView = (myHorizontalScrollView) rootView.findViewById(R.id.testscrollview);

        count = max - min;

        // Example: min 35, max 37 and type 0 give count 4 and the labels 35.0, 35.5, 36.0, 36.5
        // and 37.0.
        if (type == 0) {
            // 为了好看，压根数字分开
            count = count * 2;
            values = new String[count + 1];
            for (int i = 0; i <= count; i++) {
                values[i] = String.valueOf((min * 2 + i) / 2.0f);
            }
        } else {
            values = new String[count + 1];
            for (int i = 0; i <= count; i++) {
                values[i] = String.valueOf((min + i));
            }
        }

        scrollView.setMax(count);


        // 适配器监听
        scrollView.setOnScrollstopListner(new com.welvezo.cvp.widget.OnScrollStopListener() {
            @Override
            public void onScrollStop(int x) {
                // page is one more than the index of the label under the center. With 40-pixel
                // items, x = 130 gives page 4, which snaps to index 3 at x = 140.
                int page = x / itemTextView.getWidth() + 1;

                // Past the last label, the ruler snaps back to index count, which is the final
                // item.
                if (page > count) {
                    int temp = count;
                    scrollView.scrollTo(temp * itemTextView.getWidth() + itemTextView.getWidth() / 2, 0);
                    LinearLayout linearLayout = (LinearLayout) container.getChildAt(temp);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.testtv);
                    setScrollValue(String.valueOf(textView.getText()));
                } else {
                    scrollView.scrollTo((page - 1) * itemTextView.getWidth() + itemTextView.getWidth() / 2, 0);
                    LinearLayout linearLayout = (LinearLayout) container.getChildAt(page - 1);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.testtv);
                    setScrollValue(String.valueOf(textView.getText()));
                }
            }
        });

        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only lifting the finger starts the stop check. Returning false leaves the event
                // to the scroll view, so it still scrolls and flings.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollStopCheck();
                }
                return false;
            }
        });

        scrollView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // This first pass runs once the scroll view has a measured width; the flag
                        // keeps later passes from adding the items again.
                        if (!initialized) {
                            width = scrollView.getMeasuredWidth();
                            scrollView.setScrollviewWidth(width);
                            // Half-width padding at both ends lets the first and last labels reach
                            // the center. This is why a scroll of i * itemWidth + itemWidth / 2
                            // centers item i.
                            container.setPadding(width / 2, 0, width / 2, 0);
                            for (int i = 0; i <= count; i++) {
                                View v = View.inflate(getContext(), R.layout.listitem, null);
                                // itemTextView ends up as the last item's text view, and its width
                                // serves as the step for every item. The runnable and the stop
                                // listener read it, so they rely on this pass having run.
                                itemTextView = (TextView) v.findViewById(R.id.testtv);
                                // 必须设置
                                v.setFocusable(false);
                                itemTextView.setText(values[i]);
                                container.addView(v);
                            }
                            // Posting defers the scroll until the new children are laid out and
                            // their width is known.
                            scrollView.post(scrollRunnable);
                            initialized = true;
                        }
                        return true;
                    }

                });
    }

    public void setScrollViewValue(String value){
        // Float.parseFloat throws on text that is not a number. scrollValue keeps its old text
        // until the next snap.
        this.value = Float.parseFloat(value);
        scrollView.post(scrollRunnable);
    }

}
