/*
 * Binds a list of customer-service records to list rows, each showing an avatar, name, unread
 * marker and online-time label, and reports taps back through a callback. The list starts empty
 * and is replaced whole by setCustomers, which triggers a redraw; getView then reads each row's
 * record by position. Rows are recycled through a view holder stored in the row's tag, so each
 * bind resets the views that vary. Taps on the row, the info icon and the chat button all go to
 * the one listener given to setListener, which is read when the tap happens, not at bind time.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CustomerServiceInfo;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
    private String tag = "CustomerListAdapter";
    private Context context;
    private LayoutInflater inflater;

    private List<CustomerServiceInfo> customers;
    private ListViewForScrollView listView;

    public CustomerListAdapter(Context context, ListViewForScrollView listView) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.customers = new ArrayList<CustomerServiceInfo>();
        this.listView = listView;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up only after
     * another notifyDataSetChanged.
     */
    public void setCustomers(List<CustomerServiceInfo> customers) {
        this.customers = customers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomerViewHolder viewHolder = null;
        final CustomerServiceInfo customer = customers.get(position);
        // A null convertView means no row is offered for reuse: inflate one and cache its child
        // lookups in a holder so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new CustomerViewHolder();
            convertView = inflater.inflate(R.layout.item_customer_list, null);
            viewHolder.itemLayout =  (LinearLayout) convertView.findViewById(R.id.ll_list_item);
            viewHolder.avatarImage = (ImageView) convertView
                    .findViewById(R.id.iv_customer_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_customer_name);
            viewHolder.adminIcon = (ImageView) convertView
                    .findViewById(R.id.iv_customer_admin);
            viewHolder.infoIcon = (ImageView) convertView.findViewById(R.id.iv_customer_info);
            viewHolder.noReadHint = (TextView)convertView.findViewById(R.id.tv_no_read_hint);
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.tv_customer_time);
            viewHolder.chatButton = (Button)convertView.findViewById(R.id.btn_customer_online_chat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomerViewHolder) convertView.getTag();
        }

        // 初始化数据
        String imagePath = customer.getImageUrl();
        String sex = customer.getGender();
        // Gender text is parsed as an integer, with null or empty counting as 0; parseInt throws
        // on non-numeric text. For example an empty value gives 0, which picks the woman icon
        // below when there is no image URL.
        int genderCode = sex!= null && !sex.isEmpty()  ? Integer.parseInt(sex): 0;
        if (imagePath != null && !imagePath.isEmpty()) {
            // With an image URL, the loader also receives the gender code along with the target
            // view.
            ImageLoadUtil.loadImageByType(context,imagePath,viewHolder.avatarImage,genderCode);
        } else {
            // Code 1 gets person_icon and codes 0 and 2 get the woman icon; any other code leaves
            // the image unchanged here.
            if (genderCode == 1) {
                viewHolder.avatarImage.setImageResource(R.drawable.person_icon);
            } else if (genderCode == 0 || genderCode == 2) {
                viewHolder.avatarImage.setImageResource(R.drawable.person_icon_woman);
            }
        }
        viewHolder.nameText.setText(customer.getUserName());

        // The admin icon is made visible on every row, whatever the record holds.
        viewHolder.adminIcon.setVisibility(View.VISIBLE);
        // 是否设置未读标志
        if (customer.getNoReadCount() > 0) {
            viewHolder.noReadHint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the row layout does not shift
            // between read and unread rows.
            viewHolder.noReadHint.setVisibility(View.INVISIBLE);
        }
        // The remark field is shown as the online time, after a fixed label.
        viewHolder.timeText.setText("在线时间："+customer.getRemark());

        // Each clickable view carries the current record as its tag, and every bind overwrites it,
        // so a recycled row holds the record it now shows.
        viewHolder.itemLayout.setTag(customer);
        viewHolder.infoIcon.setTag(customer);
        viewHolder.chatButton.setTag(customer);

        //item点击事件
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and customer are the final values captured at this bind; rebinding
                // installs new listeners, so a recycled row reports its current record.
                listener.onCustomerClick(position, customer);
            }
        });
        //资料图标点击事件
        viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomerClick(position, customer);
            }
        });
        //在线咨询按钮点击事件
        viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomerClick(position, customer);
            }
        });

        return convertView;
    }

    /**
     * Shared by all three click handlers and read only when a tap happens, so it can be set after
     * rows are bound.
     */
    OnCustomerClickListener listener;

    public void setListener(OnCustomerClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击回调接口
     */
    public interface OnCustomerClickListener {
        void onCustomerClick(int position, CustomerServiceInfo customer);
    }

    /**
     * Caches one row's child views; it is created once per inflated row and kept in that row's
     * tag.
     */
    class CustomerViewHolder{
        //item布局
        private LinearLayout itemLayout;
        // 头像
        private ImageView avatarImage;
        //名称
        private TextView nameText;
        //管理员标志
        private ImageView adminIcon;
        //资料图标
        private ImageView infoIcon;
        //未读消息
        private TextView noReadHint;
        //在线时间
        private TextView timeText;
        // 在线咨询按钮
        private Button chatButton;
    }
}
