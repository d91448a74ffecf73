/*
 * Feeds a forum ListView whose first row is an advertisement banner and whose following rows are
 * questions, so every position is shifted by one: position 0 is the banner and position n shows
 * bbsQuestions index n-1. As in the search adapter, the constructor installs a scroll listener
 * that pauses image requests during a fling. The banner row is inflated anew on each call, sized
 * from the screen width and filled by loadSlideShow, which sets click handling and starts
 * loadSlideImage for each ad. Question rows whose index is below hotCount use a compact hot
 * layout; the rest use a full layout with a holder, tag icons, counts and a read-state background.
 */
package com.welvezo.cvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.AdvBar;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.SlideShowView;

import java.util.List;

public class ForumAdapter extends BaseAdapter {
    /**
     * loadSlideShow hides the banner when this is null or empty. loadSlideImage indexes into it by
     * ad position, so it needs at least as many entries as advBars.
     */
    private List<ImageView> slideImages;// 轮播图片imageView
    private List<String> imageDescs;// 轮播图片的描述
    /**
     * Created on the first call to loadSlideImage and reused for every later banner image.
     */
    private BitmapLoader imageLoader;
    /**
     * Assigned each time row 0 is built, before loadSlideShow reads it.
     */
    private SlideShowView slideShowView;
    private List<BbsQuestionBitmap> bbsQuestions;
    private List<AdvBar> advBars;// 轮播广告列表
    private ListView listView;
    /**
     * Pixel values of 5dp and 16dp, computed once in the constructor and used as margins for the
     * essence icon.
     */
    private int smallMargin = 0;
    private int largeMargin = 0;
    /**
     * The first hotCount questions use the hot layout; with 0, every question uses the full
     * layout.
     */
    private int hotCount = 0;
    /**
     * When false, every row gets the same background whether or not it has been read.
     */
    private boolean showReadState = false;

    private class ForumViewHolder {
        public LinearLayout mainLayout;
        ImageView mediaIcon;
        public ImageView essenceIcon;
        ImageView agreeIcon;
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        ImageView contentImage;
        TextView answerCount;
        TextView agreeCount;
        TextView titleView;
    }

    private LayoutInflater inflater;
    private Context context;

    @Override
    public int getCount() {
        // One extra row for the banner, so an empty question list still yields one row.
        return bbsQuestions.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by one to match the banner offset: position 1 returns the first question. Only
        // positions from 1 are valid.
        return bbsQuestions.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ForumAdapter(Context context, List<BbsQuestionBitmap> bbsQuestions, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bbsQuestions = bbsQuestions;
        this.listView = listView;

        this.smallMargin = DensityUtil.dp2px(context, 5.0F);
        this.largeMargin = DensityUtil.dp2px(context, 16.0F);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(ForumAdapter.this.context).pauseRequests();//暂停加载
                }

                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    GlideHelper.getRequestManager(ForumAdapter.this.context).resumeRequests();//恢复加载
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 加载轮播广告
     */
    private void loadSlideShow() {
        // With no slide images the banner row is collapsed rather than shown empty.
        if (slideImages == null || slideImages.isEmpty()) {
            slideShowView.setVisibility(View.GONE);
        } else {
            //如果轮播图没有图片
            if (slideShowView.imageViewsList == null || slideShowView.imageViewsList.isEmpty()) {
                slideShowView.setVisibility(View.VISIBLE);
                slideShowView.initData(slideImages, imageDescs, true);
                slideShowView.setOnPictureClickListener(new SlideShowView.OnPictureClickListener() {
                    @Override
                    public void onPictureClick(int position) {
                        // The clicked picture's position is used directly as an index into
                        // advBars, so advBars must keep the same order as slideImages.
                        String ustr = advBars.get(position).getAppValue().getParamMdesc();
                        if (ustr != null && !ustr.isEmpty()) {
                            // Needs a saved user with user info, since the token and id are read
                            // from it without a null check.
                            User user = PrefsUtil.getUser(context);
                            Intent intent = new Intent(context, WebViewFeedBackActivity.class);
                            intent.putExtra("title", "");
                            // Query parameters are joined with "&" when the URL already has a
                            // query and with "?" otherwise, so "/page?id=3" gains
                            // "&zt_app_token=..." while "/page" gains "?zt_app_token=...".
                            if (ustr.contains("?")) {
                                ustr += "&zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId() + "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
                            } else {
                                ustr += "?zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId() + "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
                            }
                            intent.putExtra("url", ustr);
                            context.startActivity(intent);
                        }
                    }

                });
                // Counts the ads so each image URL loads into the ImageView at the same index in
                // slideImages.
                int position = 0;
                for (AdvBar advBar : advBars) {
                    loadSlideImage(advBar.getAppValue().getParamValue(), position, slideShowView);
                    position++;
                }
            } else {
                slideShowView.setVisibility(View.GONE);
            }
        }

    }

    private void loadSlideImage(String url, final int position, final SlideShowView slideShow) {
        if (imageLoader == null) {
            imageLoader = new BitmapLoader(context);
            imageLoader.setRequestSize(0, 0);
        }
        // A null or empty URL leaves that slide's ImageView untouched.
        if (url != null && !url.isEmpty()) {
            // A bitmap returned right away is shown at once; the async load below still runs and
            // sets the image again in its callback.
            Bitmap bitmap = imageLoader.getBitmap(url, context);
            AppLogger.info("ForumAdapter", "bitmap=" + bitmap);
            if (bitmap != null) {
                slideImages.get(position).setImageBitmap(bitmap);
                // The slideshow is told to refresh after each image change so the new bitmap
                // appears.
                slideShow.adpterChanged();
            }

            imageLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                    // A null bitmap from the callback leaves the current image in place.
                    if (bitmap != null) {
                        slideImages.get(position).setImageBitmap(bitmap);
                        slideShow.adpterChanged();
                    }
                }
            });
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AppLogger.info("ForumAdapter", "position=" + position);
        // The banner ignores the recycled view and is inflated fresh each time, which also points
        // slideShowView at the new view.
        if (position == 0) {
            view = inflater.inflate(R.layout.adapter_forum_zhengao, parent, false);
            slideShowView = (SlideShowView) view.findViewById(R.id.sl_banner);
            // Casts the context to Activity, so the adapter needs an Activity context to draw the
            // banner.
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slideShowView.getLayoutParams();
            Log.e("getDefaultDisplay", "lp.height=" + lp.height);
            // Integer math keeps a fixed ratio: a 1080 px wide screen gives 349 px, and a 720 px
            // screen gives 720*349/1080 = 232 px.
            lp.height = width * 349 / 1080;
            slideShowView.setLayoutParams(lp);
            Log.e("getDefaultDisplay", "lp.height=" + lp.height);
            loadSlideShow();
        } else {
            // Removes the banner offset; position 1 becomes index 0.
            int index = position - 1;
            BbsQuestion question = bbsQuestions.get(index).getBbsQuestion();
            // Hot rows are inflated on every call and carry no holder tag.
            if (index < hotCount) {
                // 热门回答
                view = inflater.inflate(R.layout.adapter_forum_hot, parent, false);
                ImageView mediaIcon = (ImageView) view.findViewById(R.id.iv_ask_pic_hot);
                ImageView essenceIcon = (ImageView) view.findViewById(R.id.iv_ask_jing_hot);
                TextView titleView = (TextView) view.findViewById(R.id.tv_ask_title_hot);

                String media = question.getMedia();
                if (media != null && !media.isEmpty()) {
                    mediaIcon.setVisibility(View.VISIBLE);
                } else {
                    mediaIcon.setVisibility(View.GONE);
                }
                // The flag must be non-null; only "1" shows the essence icon.
                if (question.getFlag().equals("1")) {
                    essenceIcon.setVisibility(View.VISIBLE);
                } else {
                    essenceIcon.setVisibility(View.GONE);
                }
                String title = question.getTitle();
                if (title != null && !title.isEmpty()) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                View limit = view.findViewById(R.id.view_limit);
                // The divider shows only under the last hot row; with hotCount 3, that is index 2.
                if (index == hotCount - 1) {
                    limit.setVisibility(View.VISIBLE);
                } else {
                    limit.setVisibility(View.GONE);
                }
            } else {
                ForumViewHolder holder;
                // A recycled view without the avatar view came from the banner or hot layout,
                // which carry no holder tag, so it is dropped and a full row is inflated instead.
                if (view != null && view.findViewById(R.id.rv_ask_avatar) == null) {
                    view = null;
                }
                if (view == null) {
                    holder = new ForumViewHolder();
                    view = inflater.inflate(R.layout.adapter_forum, parent, false);
                    holder.mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
                    holder.avatarView = (ImageView) view.findViewById(R.id.rv_ask_avatar);
                    holder.contentImage = (ImageView) view.findViewById(R.id.iv_ask_content);
                    holder.agreeIcon = (ImageView) view.findViewById(R.id.iv_agree_good);
                    holder.nameView = (TextView) view.findViewById(R.id.tv_ask_name);
                    holder.dateView = (TextView) view.findViewById(R.id.tv_ask_date);
                    holder.contentView = (TextView) view.findViewById(R.id.tv_ask_content);
                    holder.answerCount = (TextView) view.findViewById(R.id.tv_answer_cnt);
                    holder.agreeCount = (TextView) view.findViewById(R.id.tv_agree_cnt);
                    holder.mediaIcon = (ImageView) view.findViewById(R.id.iv_ask_pic);
                    holder.essenceIcon = (ImageView) view.findViewById(R.id.iv_ask_jing);
                    holder.titleView = (TextView) view.findViewById(R.id.tv_ask_title);
                    view.setTag(holder);
                    // The content is limited to two lines once, when the row is created, and
                    // reused rows keep it.
                    holder.contentView.setMaxLines(2);
                } else {
                    holder = (ForumViewHolder) view.getTag();
                }
                String imgUrl = question.getImageUrl();
                // Passes type 0 for the avatar instead of the question's gender.
                ImageLoadUtil.loadImageByType(context, imgUrl, holder.avatarView, 0);
                // Counts the visible tag icons (media, essence) so the content text can be
                // indented past them.
                int tagCount = 0;
                String media = question.getMedia();
                if (media != null && !media.isEmpty()) {
                    holder.mediaIcon.setVisibility(View.VISIBLE);
                    tagCount++;
                } else {
                    holder.mediaIcon.setVisibility(View.GONE);
                }
                if (question.getFlag().equals("1")) {
                    holder.essenceIcon.setVisibility(View.VISIBLE);
                    // When the media icon comes first, the essence icon gets a left margin of
                    // largeMargin to sit beside it; otherwise it starts at the left edge. New
                    // params are built on each bind because rows are reused.
                    if (tagCount == 1) {// 前面有图片标签
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                holder.essenceIcon.getLayoutParams());
                        layoutParams.setMargins(largeMargin, smallMargin, 0, 0);
                        holder.essenceIcon.setLayoutParams(layoutParams);
                    } else {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                holder.essenceIcon.getLayoutParams());
                        layoutParams.setMargins(0, smallMargin, 0, 0);
                        holder.essenceIcon.setLayoutParams(layoutParams);
                    }
                    tagCount++;
                } else {
                    holder.essenceIcon.setVisibility(View.GONE);
                }
                String title = question.getTitle();
                if (title != null && !title.isEmpty()) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                // Adding "" turns the count into text; TextView.setText with an int would look the
                // number up as a string resource id.
                holder.agreeCount.setText(question.getAgreeNum() + "");
                // Any positive agree count shows the colored icon; zero shows the gray one.
                if (question.getAgreeNum() > 0) {
                    holder.agreeIcon.setImageResource(R.drawable.icon_good);
                } else {
                    holder.agreeIcon.setImageResource(R.drawable.icon_good_gray);
                }
                holder.nameView.setText(question.getUserName());
                holder.dateView.setText(question.getTime());
                // getContents must be non-null; text that is blank after trimming hides the
                // content view.
                if (question.getContents().trim().isEmpty()) {
                    holder.contentView.setVisibility(View.GONE);
                } else {
                    holder.contentView.setVisibility(View.VISIBLE);
                    question.getMedia();
                    // The leading spaces leave room for the icons drawn over the text: six spaces
                    // for one icon and twelve for two.
                    if (tagCount == 1) {
                        holder.contentView.setText("      " + question.getContents());
                    } else if (tagCount == 2) {
                        holder.contentView.setText("            " + question.getContents());
                    } else {
                        holder.contentView.setText(question.getContents());
                    }
                }

                holder.answerCount.setText(question.getCntAnswer() + "");
                // The background is set on every bind because a reused row would otherwise keep
                // the previous question's read color.
                if (showReadState) {
                    if (question.getIsRead()) {
                        holder.mainLayout.setBackgroundColor(0xffffffff);
                    } else {
                        holder.mainLayout.setBackgroundColor(0xffe8e8e8);
                    }
                } else {
                    holder.mainLayout.setBackgroundColor(0xffffffff);
                }

                // 解析identityTags添加行政标识：管理员
                if (!question.getIdentityTags().contains("administrator")) {
                    // Cleared explicitly so a reused row does not keep the badge from an earlier
                    // administrator row.
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                } else {
                    // 定义右边要显示的图片
                    Drawable drawable = context.getResources().getDrawable(R.drawable.admin);
                    // 设置显示图片的范围
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // set above are needed for the badge to show at its natural size.
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        // Returns a freshly inflated view for the banner and hot rows, and a possibly recycled
        // view for full question rows.
        return view;
    }

}
