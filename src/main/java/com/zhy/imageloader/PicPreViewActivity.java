/*
 * Shows full-screen, paged previews of the paths passed as "resultList", starting at "position",
 * and lets the user mark images up to the "maxSel" limit. Marks are kept in the static
 * ImageGridAdapter.selectedImages, which initViews empties first, so each preview starts with
 * nothing selected. The commit button returns a copy of that list as "select_result" with
 * RESULT_OK. The back button finishes without setting a result, which the caller sees as
 * RESULT_CANCELED. currentPosition and currentSelected track the shown page and whether its path
 * is marked, and both are refreshed on every page change.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.adapter.ImageGridAdapter;
import com.welvezo.cvp.widget.PicViewPager;

import java.util.ArrayList;

public class PicPreViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private PicViewPager viewPager;
    private int currentPosition;
    private ArrayList<String> imagePaths;
    private LinearLayout bottomLayout;
    private ImageView selectIcon;
    private TextView titleView;
    protected boolean currentSelected=false;
    private DisplayMetrics metrics;
    private int maxHeight=480;
    private ImageView backButton;
    private Button commitButton;
    private int maxSelect=9;

    /**
     * Rounds to the nearest pixel: 96 dp at density 3.0 gives 288.5, which becomes 288.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    @Override
    public int getLayoutId() {
        return com.welvezo.cvp.R.layout.selpic_pic_preview;
    }

    @Override
    public void initViews() {
        // The list is static, so it would otherwise keep marks from an earlier screen.
        ImageGridAdapter.selectedImages.clear();

        commitButton=(Button)findViewById(com.welvezo.cvp.R.id.commit);

        titleView=(TextView)findViewById(com.welvezo.cvp.R.id.textView);
        viewPager=(PicViewPager) findViewById(com.welvezo.cvp.R.id.viewPager);
        bottomLayout=(LinearLayout)findViewById(com.welvezo.cvp.R.id.ll_select);
        selectIcon=(ImageView) findViewById(com.welvezo.cvp.R.id.cb_select);
        backButton = (ImageView) findViewById(com.welvezo.cvp.R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicPreViewActivity.this.finish();
            }
        });
        // Toggles the current page's path. Adding is refused silently once the list holds
        // maxSelect paths. Removing happens only if the path is present, and the icon and
        // currentSelected follow the toggle either way.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentSelected) {
                    if (ImageGridAdapter.selectedImages.size() >= maxSelect) {
                        return;
                    }
                    ImageGridAdapter.selectedImages.add(imagePaths.get(currentPosition));
                    currentSelected = true;
                    selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_selected);
                } else {
                    if (ImageGridAdapter.selectedImages.contains(imagePaths.get(currentPosition))) {
                        ImageGridAdapter.selectedImages.remove(imagePaths.get(currentPosition));
                    }
                    currentSelected = false;
                    selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_unselected);

                }
                updateCommitText();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", new ArrayList<String>(ImageGridAdapter.selectedImages));
                PicPreViewActivity.this.setResult(Activity.RESULT_OK,intent);
                PicPreViewActivity.this.finish();
            }
        });
        // The limit defaults to 9 and the start page to 0; a missing path list becomes empty so
        // getCount and the title still work.
        Intent intent = getIntent();
        if (intent != null) {
            maxSelect=getIntent().getIntExtra("maxSel",9);
            currentPosition = intent.getIntExtra("position", 0);
            imagePaths = intent.getStringArrayListExtra("resultList");
            if (imagePaths == null) {
                imagePaths = new ArrayList<>();
            }

            PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            viewPager.setEnabled(false);
            viewPager.setOnPageChangeListener(this);

            // The title is 1-based, e.g. page index 2 of 5 shows "3/5".
            titleView.setText((currentPosition + 1) + "/" + imagePaths.size());
    }

        metrics = getResources().getDisplayMetrics();
        // Screen height minus 96 dp, e.g. 1920 - 288 = 1632 pixels on a density-3 screen.
        maxHeight = metrics.heightPixels - dp2px(PicPreViewActivity.this, 96);
        // The bounds check guards against an empty list or a start position past its end.
        if (currentPosition < imagePaths.size()
                && ImageGridAdapter.selectedImages.contains(imagePaths.get(currentPosition))) {
            currentSelected = true;
            selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_selected);
        } else {
            currentSelected = false;
            selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_unselected);

        }
        updateCommitText();

    }

    @Override
    public void initData() {

    }

    private void updateCommitText() {
        int count = ImageGridAdapter.selectedImages.size();
        if (count > 0) {
            commitButton.setText("完成(" + ImageGridAdapter.selectedImages.size() + "/" + maxSelect+")");
        } else {
            commitButton.setText("完成");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Re-derives the selected state from the list for the new page, since currentSelected only
     * describes one page at a time.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        titleView.setText((currentPosition + 1) + "/" + imagePaths.size());
        if (ImageGridAdapter.selectedImages.contains(imagePaths.get(currentPosition))) {
            currentSelected = true;
            selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_selected);
        } else {
            currentSelected = false;
            selectIcon.setImageResource(com.welvezo.cvp.R.drawable.selpic_picture_unselected);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * Recycles the view's drawing-cache bitmap, if one exists, before removing the view from
         * the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ZoomImageView img = (ZoomImageView) object;
            Bitmap bitmap = img.getDrawingCache();
            if(bitmap!=null){
                bitmap.recycle();
            }
            container.removeView(img);

        }

        /**
         * Inflates a page and starts an asynchronous Glide load. The bitmap is set on the
         * ZoomImageView only when onResourceReady fires, after this method has returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(PicPreViewActivity.this, com.welvezo.cvp.R.layout.selpic_pic_preview_item, null);


            final ZoomImageView imageView=(ZoomImageView) view.findViewById(com.welvezo.cvp.R.id.img);
            GlideHelper.getRequestManager(PicPreViewActivity.this).asBitmap().load(imagePaths.get(position)).into(new SimpleTarget<Bitmap>(){
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);
                }
            });
            container.addView(imageView);
            return view;
        }
    }


}
