/*
 * Builds a bottom popup in one of two forms: a fixed menu with file, camera and cancel buttons,
 * whose first two share the caller's click listener, or a list of strings whose item clicks go to
 * the caller. Both forms fill the screen width, wrap their content height, take focus, use the
 * AnimBottom animation style over a semi-transparent black background, and close when a touch is
 * released above their panel. The list form renders its rows through AssociateAdapter, which
 * styles the first and last rows differently. PicturePicker supplies the listener for the menu
 * form.
 */
package com.welvezo.cvp.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.DensityUtil;

public class PicturePopupWindow extends PopupWindow {

    private View contentView;
    private TextView cameraButton;
    private TextView cancelButton;
    private TextView fileButton;

    /**
     * The listener receives taps on tv_file and tv_camera and must tell them apart by view id;
     * cancel is handled here and only dismisses.
     */
    public PicturePopupWindow(final Activity context,
                              View.OnClickListener clickListener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.user_account_add_picture, null);
        fileButton = (TextView) contentView.findViewById(R.id.tv_file);
        cameraButton = (TextView) contentView.findViewById(R.id.tv_camera);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancle);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        cameraButton.setOnClickListener(clickListener);
        fileButton.setOnClickListener(clickListener);

        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable makes the popup take input focus away from the activity while it is shown.
        this.setFocusable(true);

        this.setAnimationStyle(R.style.AnimBottom);
        ScaleAnimation animationScale = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f);
        animationScale.setDuration(200);

        ColorDrawable cd = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(cd);
        // Touches reach this root listener only when no child view handled them, and a release
        // above the top of ll_popup dismisses. For example, with that top at 1200 px, a release at
        // y = 300 closes the popup and one at y = 1300 does not. Returning true makes the popup
        // consume every such touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * items are the rows to show and which is handed to the adapter unchanged; item clicks go
     * straight to the caller's listener without closing the popup.
     */
    public PicturePopupWindow(final Activity context,
                              AdapterView.OnItemClickListener clickListener, String[] items, int which) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_associate_baby, null);
        LinearLayout ll_ppw_wish2 = (LinearLayout) contentView.findViewById(R.id.ll_ppw_wish2);
        ListView popContent = (ListView) contentView.findViewById(R.id.pop_content);
        // 设置ListView的外边距
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Side margins of 16 dp and a bottom margin of 20 dp, converted to pixels for this device.
        llp.setMargins(DensityUtil.dp2px(context, 16.0F), 0, DensityUtil.dp2px(context, 16.0F), DensityUtil.dp2px(context, 20.0F));
        popContent.setLayoutParams(llp);

        AssociateAdapter adapter = new AssociateAdapter(context, items, which);
        popContent.setAdapter(adapter);
        // Tapping the ll_ppw_wish2 container closes the popup; its top also marks the dismiss
        // threshold in the touch listener below.
        ll_ppw_wish2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popContent.setOnItemClickListener(clickListener);
        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);

        this.setAnimationStyle(R.style.AnimBottom);
        ScaleAnimation animationScale = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f);
        animationScale.setDuration(200);

        ColorDrawable cd = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(cd);
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.ll_ppw_wish2).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Adapter over a fixed string array that reuses row views through ViewHolder; a null array
     * shows no rows.
     */
    public class AssociateAdapter extends BaseAdapter {

        Context context;
        int position;
        LayoutInflater inflater;
        String[] items;

        public AssociateAdapter(Context context, String[] items, int position) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.position = position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_associate_baby, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item_ppw);
                // The background of the freshly inflated row is saved so a recycled row that had
                // the top or bottom drawable can be reset when it lands in the middle.
                holder.defaultBackground = holder.textView.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(getItemText(position));

            holder.textView.setGravity(Gravity.CENTER);
            holder.textView.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
            // The first row gets the top drawable even when it is also the last, so a single item
            // shows only the top style; with three items, rows 0, 1 and 2 get top, default and
            // bottom.
            if (position == 0) {
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_view_item_selector_top));
            } else if (position == (items.length - 1)) {
                holder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_view_item_selector_bottom));
            } else {
                holder.textView.setBackgroundDrawable(holder.defaultBackground);
            }

            return convertView;
        }

        /**
         * Indexes items directly, so a position outside 0 to length minus 1 throws.
         */
        public String getItemText(int position) {
            return items[position];
        }

    }

    /**
     * Holds a row's text view and its original background, stored as the row view's tag.
     */
    private class ViewHolder {
        TextView textView;
        Drawable defaultBackground;
    }
}
