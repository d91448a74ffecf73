/*
 * Row holder for adapter item views. It inflates the layout once, stores itself in the row's tag
 * so a recycled row gives back the same holder, and caches child views by id. Each setter looks up
 * a child through findView, casts it to the type it needs and returns this, so calls can be
 * chained.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class ViewHolder {

    private Context context;
    private final SparseArray<View> views;
    private int position;
    private View itemView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        itemView.setTag(this);
    }

    /**
     * Returns a new ViewHolder, or the one stored in the tag of the recycled view.
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must carry a ViewHolder in its tag, which holds only for rows
        // built here. That holder keeps the position it was built with.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Finds a child view by id, caching the result.
     */
    public <T extends View> T findView(int viewId) {
        // An id that is not found is stored as null and searched again on the next call. Because
        // the cast is unchecked, a wrong expected type fails with a ClassCastException where the
        // caller assigns the result.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Sets the text for TextView
     */
    public ViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * Sets the visibility for TextView
     *
     * @param flag true:visible false:gone
     */
    public ViewHolder setVisible(int viewId, boolean flag) {
        // The child must be a TextView. Passing false uses GONE, so the view takes up no space.
        TextView textView = findView(viewId);
        if (flag) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets BackgroundRes for TextView
     */
    public ViewHolder setBackgroundRes(int viewId, int resID) {
        TextView textView = findView(viewId);
        textView.setBackgroundResource(resID);
        return this;
    }

    /**
     * Sets Textviews Style (Text,Background,Color)
     */
    public ViewHolder setTextStyle(int viewId, String strID, int resID,
                                   int colorID) {
        TextView textView = findView(viewId);
        textView.setBackgroundResource(resID);
        // colorID goes straight to setTextColor, so it must be a resolved color value, not a
        // resource id.
        textView.setTextColor(colorID);
        textView.setText(strID);
        return this;
    }

    /**
     * Sets Textviews Style (Text,ColorId)
     */
    public ViewHolder setTextAndColor(int viewId, String text, int colorID) {
        TextView textView = findView(viewId);
        textView.setTextColor(colorID);
        textView.setText(text);
        return this;
    }

    public ViewHolder setCornerBackground(int viewId, int type) {
        LinearLayout view = findView(viewId);

        // Type 1 picks shape_common_cornor_orange2 and any other value picks
        // shape_common_cornor_orange. The child must be a LinearLayout.
        if (type == 1) {
            view.setBackgroundResource(R.drawable.shape_common_cornor_orange2);
        } else {
            view.setBackgroundResource(R.drawable.shape_common_cornor_orange);
        }
        return this;
    }

    public ViewHolder setTextVisibility(int viewId, int visibility) {
        TextView tv = findView(viewId);

        tv.setVisibility(visibility);

        return this;
    }

    public ViewHolder setLayoutVisibility(int viewId, int visibility) {
        // Needs a LinearLayout child, while setViewVisibility accepts any View.
        LinearLayout tv = findView(viewId);

        tv.setVisibility(visibility);

        return this;
    }

    public ViewHolder setOnCheckedChangeListener(int viewId,
                                                  RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup radioGroup = findView(viewId);
        radioGroup.setOnCheckedChangeListener(listener);

        return this;
    }

    public ViewHolder checkRadio(int viewId, int checkedId) {

        RadioGroup radioGroup = findView(viewId);
        // checkedId is the id of a RadioButton in the group, and check(-1) clears the selection.
        radioGroup.check(checkedId);
        return this;
    }

    /**
     * Sets image for ImageView
     */
    public ViewHolder setImageRes(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * Sets Bitmap for ImageView
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView imageView = findView(viewId);
        imageView.setImageBitmap(bm);
        return this;
    }

    public ViewHolder setInvisibleIf(int id, Boolean invisible) {
        TextView view = findView(id);
        // The Boolean is unboxed, so null throws. INVISIBLE keeps the view's space, unlike the
        // GONE that setVisible uses.
        if (invisible) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public ViewHolder setViewVisibility(int id, int visibility) {
        // Only View methods are called here, so the child can be of any type.
        findView(id).setVisibility(visibility);

        return this;
    }
}
