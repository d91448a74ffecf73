/*
 * Shows up to maxSize pictures from a JSON media string in ten ImageViews of an inflated layout,
 * and opens a preview screen when one is tapped. setMedia parses the URLs and sets the visible
 * count, updateVisibility chooses which item views show, and loadImages fills the visible views,
 * so setMedia has to run before loadImages. One picture goes in the separate view at index 9, four
 * pictures use views 0, 1, 3 and 4, and other counts fill views from 0 upward. The same index
 * mapping is repeated in setImages, mapPosition, loadImages and the click listener, so a layout
 * change must update all of them.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumPicPreViewActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.cache.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image grid; a single picture is shown in its own item view.
 */
public class LinearGrid extends LinearLayout {
    private ConstraintLayout rootLayout;
    /**
     * Ten item views in a fixed order: indices 0 to 8 come from iv_1 to iv_9, and index 9 comes
     * from iv_1_01, which only the one-picture case uses.
     */
    private List<ImageView> imageViews;
    /**
     * Number of pictures shown: the URL count, clamped to maxSize by setSize.
     */
    private int visibleCount;
    /**
     * Large-image URLs in JSON order. The whole list is passed to the preview screen together with
     * the tapped picture's index within it.
     */
    public ArrayList<String> mediaUrls;
    private boolean firstFg;
    private Context context;
    /**
     * Caps visibleCount, the views loadImages fills in the general case, and the views the click
     * listener scans.
     */
    private int maxSize = 9;
    private ItemClickListener clickListener;
    /**
     * Link opened instead of the preview when a single picture is tapped; an empty value means
     * there is no link.
     */
    private String urlLinker = "";

    public LinearGrid(Context context) {
        this(context, null);
    }

    public LinearGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mediaUrls = new ArrayList<>();
        firstFg = false;
        this.context = context;
        // Inflating with this as root attaches the layout to the grid, so the lookups below search
        // the new children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_grid, this);

        imageViews = new ArrayList<>();
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_1));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_2));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_3));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_4));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_5));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_6));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_7));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_8));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_9));
        imageViews.add((ImageView) inflate.findViewById(R.id.iv_1_01));

        rootLayout = (ConstraintLayout) inflate.findViewById(R.id.ll_root);
        clickListener = new ItemClickListener();
    }

    public void setUrlLinker(String url) {
        urlLinker = url;
    }

    public void setFirstFg(boolean firstFg) {
        this.firstFg = firstFg;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * set gridView data
     *
     */
    public void setMedia(String strMedia) {
        AppLogger.info("LinearGrid", "strMedia:" + strMedia);
        // Cleared first so a new string replaces the old list rather than adding to it.
        mediaUrls.clear();
        // A null string would throw here; an empty one skips parsing and leaves zero pictures.
        if (!strMedia.isEmpty()) {
            // Each element must be an object with a url_large string. On the first bad element
            // parsing stops, the URLs read so far stay in the list, and the error is only printed.
            try {
                JSONArray inMedia = new JSONArray(strMedia);
                for (int i = 0; i < inMedia.length(); i++) {
                    JSONObject jsonObject = inMedia.getJSONObject(i);
                    String url = new String();
                    url = jsonObject.getString("url_large");
                    mediaUrls.add(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setSize still runs after a parse error, so the layout matches the URLs that were
        // collected.
        setSize(mediaUrls.size());
    }

    /**
     * Limits the visible count to maxSize and refreshes the items.
     *
     */
    private void setSize(int size) {
        // For example, 12 URLs with maxSize 9 give 9 visible pictures, while 3 URLs give 3.
        visibleCount = size > maxSize ? maxSize : size;
        updateVisibility();
        invalidate();
    }

    /**
     * Shows the item views for the current count: one picture uses the last view,
     * four pictures use a 2x2 layout, otherwise views are filled in order.
     */
    public void updateVisibility() {
        AppLogger.info("setVisible", "setVisible");
        //size == 1
        if (visibleCount == 1) {
            // Views 0 to 8 are hidden so that only the standalone view 9 shows.
            for (int i = 0; i < 9; i++) {
                imageViews.get(i).setVisibility(GONE);
            }
            imageViews.get(9).setVisibility(VISIBLE);
            imageViews.get(9).setOnClickListener(clickListener);
        } else if (visibleCount == 4) {
            // All ten views are hidden first, including a view 9 left visible by an earlier
            // one-picture layout.
            for (int i = 0; i < 10; i++) {
                imageViews.get(i).setVisibility(GONE);
            }
            imageViews.get(0).setVisibility(VISIBLE);
            imageViews.get(0).setOnClickListener(clickListener);
            imageViews.get(1).setVisibility(VISIBLE);
            imageViews.get(1).setOnClickListener(clickListener);
            imageViews.get(3).setVisibility(VISIBLE);
            imageViews.get(3).setOnClickListener(clickListener);
            imageViews.get(4).setVisibility(VISIBLE);
            imageViews.get(4).setOnClickListener(clickListener);
        } else {
            // General case, for counts 0, 2, 3 and 5 or more: views 0 to visibleCount-1 are shown
            // and get the click listener.
            int cLineNo = 0;
            for (; cLineNo < visibleCount; cLineNo++) {
                AppLogger.info("setVisible", "setVisible VISIBLE" + cLineNo);
                imageViews.get(cLineNo).setVisibility(VISIBLE);
                // set onclick listener
                imageViews.get(cLineNo).setOnClickListener(clickListener);
            }

            // When the last row is partial, the rest of that row of three is hidden. For example,
            // 5 pictures give an endLineNo of 6, which hides view 5, and the last loop then hides
            // views 6 to 9. With 0 pictures nothing is shown.
            if (cLineNo % 3 != 0) {
                int endLineNo = cLineNo + (3 - cLineNo % 3);
                if (endLineNo <= maxSize) {
                    for (; cLineNo < endLineNo; cLineNo++) {
                        AppLogger.info("setVisible", "setVisible GONE" + cLineNo);
                        imageViews.get(cLineNo).setVisibility(GONE);
                    }
                }
            }
            for (; cLineNo < 10; cLineNo++) {
                AppLogger.info("setVisible", "setVisible GONE" + cLineNo);
                imageViews.get(cLineNo).setVisibility(GONE);
            }
        }
    }


    /**
     * Copies another grid's drawing-cache bitmaps into the same item views, using the same index
     * mapping: 1 picture uses view 9, and 4 pictures move indices 2 and 3 to views 3 and 4. The
     * views are read from the other grid, so it should hold the same pictures in the same layout.
     */
    public void setImages(LinearGrid grid) {
        for (int i = 0; i < visibleCount; i++) {
            int v = visibleCount == 1 ? 9 : (visibleCount == 4 && i >= 2 ? i + 1 : i);
            imageViews.get(v).setImageBitmap(grid.imageViews.get(v).getDrawingCache());
        }
    }

    /**
     * position is an item view index, not a picture index, and indexes of 10 or more are ignored.
     * For a single picture, view 9 is resized from the bitmap before the bitmap is set.
     */
    private void setImage(int position, Bitmap bitmap) {
        if (position < 10) {
            if (visibleCount == 1) {
                setLayoutSize(bitmap, imageViews.get(9));
            }
            imageViews.get(position).setImageBitmap(bitmap);
        }
        invalidate();
    }

    public void loadImages() {
        List<String> data = mediaUrls;
        // Branches on the URL count, mirroring the view mapping of updateVisibility.
        int loadCount = data.size();
        String uri;
        ImageView iv;
        if (loadCount == 4) {
            // Each load uses the large URL with small appended.
            ImageLoadUtil.loadImage(context, data.get(0) + "small", imageViews.get(0));
            ImageLoadUtil.loadImage(context, data.get(1) + "small", imageViews.get(1));
            ImageLoadUtil.loadImage(context, data.get(2) + "small", imageViews.get(3));
            ImageLoadUtil.loadImage(context, data.get(3) + "small", imageViews.get(4));
        } else if (loadCount == 1) {
            ImageLoadUtil.loadImage(context, data.get(0) + "small", imageViews.get(9));
        } else {
            for (int position = 0; position < loadCount && position < maxSize; position++) {
                uri = data.get(position);
                iv = imageViews.get(position);
                // Only visible views are filled, so updateVisibility must already have run for
                // these URLs; the loop also stops at maxSize.
                if (iv.getVisibility() == VISIBLE) {
                    ImageLoadUtil.loadImage(context, uri + "small", iv);
                }
            }
        }
        invalidate();
    }


    public void setmBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setItemBackgroundColor(int color) {
        // Colors all ten item views, hidden ones included.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setBackgroundColor(color);
        }
    }

    /**
     * Maps a picture index to its item view index for the one and four picture layouts.
     */
    final int mapPosition(List<String> list, int fallback, int position, Bitmap bitmap) {
        // The result depends on the list size and position. With four URLs, position 2 maps to
        // view 3, position 3 maps to view 4, and anything past 3 becomes fallback. With one URL
        // any position becomes 9, and otherwise position is returned unchanged.
        if (list.size() == 1) {
            position = 9;
        } else if (list.size() == 4) {
            switch (position) {
                case 0:
                case 1:
                    break;
                case 2:
                    position = 3;
                    break;
                case 3:
                    position = 4;
                    break;
                default:
                    position = fallback;
                    break;
            }
        }
        return position;
    }


    private void setLayoutSize(Bitmap bitmap, ImageView itemImageView) {
        AppLogger.info("LinearGrid", "width = " + bitmap.getWidth()
             + "height = " + bitmap.getHeight()+",,50 : " + DensityUtil.dp2px(context, 50.0F));
        ViewGroup.LayoutParams linerLayoutParams;
        int newWidth = 0;
        int newHeight = 0;
        // Each side is clamped to the range 46 to 140 dp, and a side already inside the range
        // stays WRAP_CONTENT. For example, if 46 dp and 140 dp come to 138 and 420 px, a 100x600
        // bitmap gets 138x420 params, and a 200x300 bitmap wraps both sides.
        if (bitmap.getWidth() < DensityUtil.dp2px(context, 46.0F)) {
            newWidth = DensityUtil.dp2px(context, 46.0F);
        } else if (bitmap.getWidth() > DensityUtil.dp2px(context, 140.0F)) {
            newWidth = DensityUtil.dp2px(context, 140.0F);
        }
        if (bitmap.getHeight() < DensityUtil.dp2px(context, 46.0F)) {
            newHeight = DensityUtil.dp2px(context, 46.0F);
        } else if (bitmap.getHeight() > DensityUtil.dp2px(context, 140.0F)) {
            newHeight = DensityUtil.dp2px(context, 140.0F);
        }
        // newWidth or newHeight stays 0 only when that side needed no clamping, and that choice
        // picks one of these four parameter combinations.
        if (newWidth != 0 && newHeight != 0) {
            linerLayoutParams = new LinearLayout.LayoutParams(
                 newWidth, newHeight);
        } else if (newWidth == 0 && newHeight != 0) {
            linerLayoutParams = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT, newHeight);
        } else if (newWidth != 0 && newHeight == 0) {
            linerLayoutParams = new LinearLayout.LayoutParams(
                 newWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            linerLayoutParams = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        itemImageView.setLayoutParams(linerLayoutParams);
    }


    /**
     * click listener
     */
    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Any count other than one opens the preview at the tapped picture's index in
            // mediaUrls.
            if (visibleCount != 1) {
                if (visibleCount == 4) {
                    for (int i = 0; i < 10; i++) {
                        // The tapped view is found by identity against the item views.
                        if (imageViews.get(i) == v) {
                            Intent intent = new Intent(context,
                                 ForumPicPreViewActivity.class);
                            // the four picture layout skips item view 2
                            if (i == 3) {
                                intent.putExtra("position", 2);
                            } else if (i == 4) {
                                intent.putExtra("position", 3);
                            } else {
                                intent.putExtra("position", i);
                            }
                            intent.putStringArrayListExtra("resultList", mediaUrls);
                            context.startActivity(intent);
                            return;
                        }
                    }
                } else {
                    // Only the first maxSize views are searched, matching the views the general
                    // layout can show.
                    for (int i = 0; i < maxSize; i++) {
                        if (imageViews.get(i) == v) {
                            Intent intent = new Intent(context,
                                 ForumPicPreViewActivity.class);
                            intent.putExtra("position", i);
                            intent.putStringArrayListExtra("resultList", mediaUrls);
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
            } else {
                // For a single picture, a non-empty urlLinker takes priority: the link is passed
                // through addUrlPrameterSafe with the context and opens in WebViewFeedBackActivity
                // instead of the preview.
                if (urlLinker != null && !urlLinker.isEmpty()) {
                    Intent intent = new Intent(context,
                         WebViewFeedBackActivity.class);
                    intent.putExtra("url", InitAsyncHttp.addUrlPrameterSafe(urlLinker, context));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context,
                         ForumPicPreViewActivity.class);
                    intent.putExtra("position", 0);
                    intent.putStringArrayListExtra("resultList", mediaUrls);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows a loaded bitmap in the item view that belongs to its picture index.
     */
    static class LinearGridBitmapCallback implements BitmapLoader.BitmapCallback {

        /**
         * The code that creates the callback assigns these fields: the grid to update, the picture
         * index, the view index to use when a four-picture index is out of range, and the URL list
         * whose size picks the mapping.
         */
        LinearGrid grid;
        int position;
        int fallback;
        List list;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, String tag) {
            // A null bitmap leaves the view unchanged.
            if (bitmap != null) {
                // Runs mapPosition and then setImage, which is private to LinearGrid but reachable
                // from this nested class.
                grid.setImage(grid.mapPosition(list, fallback, position, bitmap), bitmap);
            }
        }
    }

}
