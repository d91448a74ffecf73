/*
 * Lets the user pick photos from a grid of file paths. An empty path stands for a camera entry,
 * and every other cell shows a thumbnail with a toggle icon. Picks go into the static
 * selectedImages list, capped by maxSelectCount, and each change is reported to the selection
 * listener. Thumbnails come from an in-memory LRU cache or from LoadBitmapTask, which decodes a
 * scaled-down file off the main thread, caches it, and sets it on the ImageView whose tag still
 * equals the path. The adapter is also the grid's scroll listener: it cancels pending decodes
 * while the grid scrolls and loads the visible cells when it stops.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BitmapUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private GridView gridView;

    // 已选择的图片路径列表
    public static List<String> selectedImages = new LinkedList<>();
    // 最大可选择数量
    public int maxSelectCount;

    // 选择状态变化回调接口
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
    private OnSelectionChangedListener selectionListener;
    private OnCameraClickListener cameraListener;
    private OnItemImageClickListener itemClickListener;

    /**
     * Holds one below the first visible position, floored at 0, so loading on idle starts a cell
     * earlier.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Tasks are added when a decode starts and removed in showBitmap or when cancelled.
     */
    private Set<LoadBitmapTask> loadingTasks;
    private boolean needLoadVisible;

    public ImageGridAdapter(Context context, List<String> imagePaths, GridView gridView) {
        this.imagePaths = imagePaths;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        bitmapCache = new ImageLruCache();
        loadingTasks = new HashSet<LoadBitmapTask>();
        // A grid holds one scroll listener, so this replaces any set before.
        gridView.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppLogger.info("ForumAdapter", "position="+position);
        GridItemViewHolder holder;
        if (convertView == null) {
            holder = new GridItemViewHolder();
            convertView = inflater.inflate(R.layout.selpic_grid_item, parent, false);
            holder.layout = (LinearLayout)convertView.findViewById(R.id.ll_camara);
            holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (GridItemViewHolder) convertView.getTag();
        }

        final String path = imagePaths.get(position);

        // An empty path marks the camera cell: only its layout shows, and a tap calls the camera
        // listener if one is set.
        if(path.isEmpty()) {
            holder.layout.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cameraListener) {
                        cameraListener.onCameraClick();
                    }
                }
            });
        } else {
            holder.layout.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.selectIcon.setVisibility(View.VISIBLE);

            // The path is the lookup key: loadBitmap and LoadBitmapTask find this view with
            // findViewWithTag(path). Rebinding a recycled view to a new path means a late decode
            // for its old path no longer finds it.
            holder.image.setTag(path);
            // On a cache hit, loadBitmap sets the image itself if it finds the tagged view, and
            // this branch sets it again. On a miss it starts a decode and returns null, so the
            // placeholder shows until the task sets the thumbnail.
            Bitmap bitmap = loadBitmap(path);
            if(null == bitmap) {
                holder.image.setImageResource(R.drawable.selpic_pictures_no);
            }else{
                // The cache holds the unrotated decode, so the degree read for the path is applied
                // each time the bitmap is shown: 90 yields a rotated copy, while 0 uses the bitmap
                // as it is.
                int degree = BitmapUtil.readPictureDegree(path);
                if(degree != 0){
                    bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                }
                holder.image.setImageBitmap(bitmap);
            }
            // The unselected look is set first because the view may be recycled; the check at the
            // end restores the selected look for paths already picked.
            holder.selectIcon.setImageResource(R.drawable.selpic_picture_unselected);
            holder.image.setColorFilter(null);

            final GridItemViewHolder finalHolder = holder;
            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedImages.contains(path)) {
                        selectedImages.remove(path);
                        finalHolder.selectIcon.setImageResource(R.drawable.selpic_picture_unselected);
                        finalHolder.image.setColorFilter(null);
                    } else {
                        // 超过最大选择数量，不可再选
                        if (selectedImages.size() >= maxSelectCount) {
                            return;
                        }
                        selectedImages.add(path);
                        finalHolder.selectIcon.setImageResource(R.drawable.selpic_picture_selected);
                        finalHolder.image.setColorFilter(Color.parseColor("#77000000"));
                    }
                    // 选择状态变化，回调
                    if (null != selectionListener) {
                        selectionListener.onSelectionChanged();
                    }
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        // The position reported counts the camera cell when the list has one.
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // 根据已选图片列表，设置选择状态
            if(selectedImages.contains(path)) {
                holder.selectIcon.setImageResource(R.drawable.selpic_picture_selected);
                holder.image.setColorFilter(Color.parseColor("#77000000"));
            }
        }

        return convertView;
    }

    /**
     * Stores only when the key is absent, so when a path is decoded twice the first bitmap is
     * kept.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        if(null == getCachedBitmap(url)) {
            bitmapCache.put(url, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String url) {
        return bitmapCache.get(url);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle loads the stored visible range; fling and touch scrolling cancel every pending
        // decode, so fast scrolling does not queue work for cells already gone.
        if (scrollState == SCROLL_STATE_IDLE) {
            int stop_position = gridView.getFirstVisiblePosition();
            AppLogger.info("mDatas_last", "mFirstVisibleItem:" + firstVisibleItem + " mVisibleItemCount:" + visibleItemCount + " stop_position:" + stop_position);

            loadVisibleBitmaps(firstVisibleItem, visibleItemCount);
        } else {
            cancelLoadingTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppLogger.info("mDatas_last", "onScroll：" + needLoadVisible + visibleItemCount + " firstVisibleItem:" + firstVisibleItem);

        // For example, first visible 5 with 12 visible stores 4, so idle loads positions 4 to 15;
        // first visible 0 stays 0.
        if(firstVisibleItem > 0) {
            this.firstVisibleItem = firstVisibleItem - 1;
        }else{
            this.firstVisibleItem = firstVisibleItem;
        }

        this.visibleItemCount = visibleItemCount;

        if(needLoadVisible && visibleItemCount > 0) {
            loadVisibleBitmaps(firstVisibleItem, visibleItemCount);
            needLoadVisible = false;
        }
    }

    /**
     * 加载列表中当前可见的图片。
     */
    private void loadVisibleBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            AppLogger.info("maxloadBitmaps", "max:" + (firstVisibleItem + visibleItemCount));
            // An index past the end of imagePaths throws, and the catch below logs it and ends the
            // loop early.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String imageUrl = imagePaths.get(i);
                AppLogger.info("maxloadBitmaps", "i:" + i + " imageUrl:" + imageUrl);
                if (imageUrl != null) {
                    loadBitmap(imageUrl);
                }
            }
        } catch (Exception e) {
            AppLogger.info("loadBitmaps", "erro:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private Bitmap getBitmapFromCache(String imageUrl) {
        return getCachedBitmap(imageUrl);
    }

        /**
         * 加载图片，如果bitmapCache中存在就直接从里面取出图片，否则开启异步线程去生成图片。
         *
     */
    private Bitmap loadBitmap(String imageUrl) {
        Bitmap bitmap = getBitmapFromCache(imageUrl);
        //如果bitmapCache存在该图片
        if (bitmap != null) {
            ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
            //如果列表中存在该图片就显示
            if (imageView != null && bitmap != null) {
                int degree = BitmapUtil.readPictureDegree(imageUrl);
                imageView.setImageBitmap(degree != 0 ? BitmapUtil.rotateBitmap(bitmap, degree) : bitmap);
            }
            //否则开启异步线程加载
        } else {
            LoadBitmapTask task = new LoadBitmapTask();
            loadingTasks.add(task);
            // The explicit String[] matters: the raw AsyncTask's doInBackground casts its Object[]
            // to String[], which works only because the array passed in is itself a String[].
            task.execute(new String[]{imageUrl});
        }

        return bitmap;
    }

    public void cancelLoadingTasks() {
        if(loadingTasks != null) {
            Iterator<LoadBitmapTask> iterator = loadingTasks.iterator();
            while(iterator.hasNext()) {
                LoadBitmapTask task = iterator.next();
                // cancel(false) lets a decode that is already running finish. AsyncTask then calls
                // onCancelled instead of onPostExecute, so that bitmap is cached by loadImage but
                // never shown, which is why the task is dropped from the set here.
                task.cancel(false);
                iterator.remove();
            }
        }
    }

    class LoadBitmapTask extends AsyncTask {
        /**
         * Set in the background step and read again in showBitmap on the main thread after the
         * decode.
         */
        private String url;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }

        protected Bitmap loadImage(String... urls) {
            url = urls[0];

            String imageUrl = url;

            AppLogger.info("loadBitmaps", "url:" + url + " imageUrl:" + imageUrl);

            // Asks for a sampled decode sized against a 500 by 500 target; a null result is
            // neither cached nor shown.
            Bitmap bitmap = BitmapLoader.decodeSampledFile(imageUrl, 500, 500);

            if(null != bitmap) {
                cacheBitmap(imageUrl, bitmap);
            }

            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Looking the view up by tag means the bitmap only reaches a cell still bound to this
            // path; if that cell scrolled away or was rebound, nothing is set.
            ImageView imageView = (ImageView) gridView.findViewWithTag(url);
            if (imageView != null && bitmap != null) {
                int degree = BitmapUtil.readPictureDegree(url);
                imageView.setImageBitmap(degree != 0 ? BitmapUtil.rotateBitmap(bitmap, degree) : bitmap);

                String imageUrl = url;
                cacheBitmap(imageUrl, bitmap);
            }
            // The task removes itself whether or not a view was found, so loadingTasks keeps only
            // decodes still pending.
            loadingTasks.remove(this);
        }
    }

    private class GridItemViewHolder {
        LinearLayout layout;
        ImageView image;
        ImageView selectIcon;
    }

    /**
     * 拍照入口点击回调
     */
    public interface OnCameraClickListener {
        void onCameraClick();
    }

    public interface OnItemImageClickListener {
        void onItemClick(int position);
    }
}
