/*
 * Fills a grid with a fixed set of sample questions, each paired with an avatar that ImageLoadUtil
 * loads from the URL at the same index. The cell count comes from sampleTexts and both arrays are
 * indexed by position, so the two arrays must stay the same length and in matching order. Cells
 * are recycled through a holder kept in the view tag.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;

/**
 * 问医生GridView adapter
 */
public class AskDoctorSampleAdapter extends BaseAdapter {

    /**
     * Three sample questions. Entry i is shown with imageUrls[i].
     */
    String[] sampleTexts = {"我宝宝十一个半月，今天烧到37.2度，该怎么办？我不想一有点不舒服就去医院打针。有什么好的办法吗？",
            "宝宝十个月26号打了A群流感,局部红肿今天又发烧38,4,我该怎么处理",
            "白破是不是两针间隔时间要3年呀?我女儿第一针是2012年7月20日打，现在系统出现2015年5月30日6周岁必打白破，何解?去打还是不去打?期待答复!"};

    /**
     * Avatar image URLs, one per sample text at the same index.
     */
    private String[] imageUrls = {
            "http://pic.service.yaolan.com/32/20150413/63/1428902909503_1_o.jpg",
            "http://f.yaolanimage.cn/cms//pic/bk/baobaoxizao.jpg",
            "http://pic.service.yaolan.com/32/20150506/119/1430902702327_1_o.jpg"};

    @Override
    public int getCount() {
        // Only sampleTexts decides the count. A text without a matching URL would get no image
        // load, and its cell would keep whatever image the recycled view held.
        return sampleTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    Context context;
    LayoutInflater inflater;

    public AskDoctorSampleAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AskDoctorSampleViewHolder holder = null;
        if (convertView == null) {
            holder = new AskDoctorSampleViewHolder();
            convertView = inflater.inflate(R.layout.adapter_ask_doc, parent, false);

            holder.contentText = (TextView) convertView.findViewById(R.id.tv_ask_content);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.rv_ask_avatar);

            convertView.setTag(holder);
        } else {
            holder = (AskDoctorSampleViewHolder) convertView.getTag();
        }

        // 图片加载
        if (TextTool.isIndexValid(position, imageUrls)) {
            // Loads only when the position is inside imageUrls. Otherwise nothing is loaded and
            // the cell keeps its previous image.
            ImageLoadUtil.loadImage(context, imageUrls[position], holder.avatarImage);
        }

        if (TextTool.isIndexValid(position, sampleTexts)) {
            // Guarded the same way. With matching array lengths, every position from 0 to 2 sets
            // its text.
            holder.contentText.setText(sampleTexts[position]);
        }
        return convertView;
    }

    private class AskDoctorSampleViewHolder {
        TextView contentText;
        ImageView avatarImage;
    }
}
