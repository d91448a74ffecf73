/*
 * Lists vaccine doses from VaccineInfoModelSu items. Each row can show an age header when flagged
 * as a group head, plus a coloured type badge, the dose name with its number out of the total, a
 * status label and a date. getView chooses between three states and sets the badge background,
 * status text and shown date for each. The states are: entries with shouldinoc "2" and an
 * inoculation date; entries whose due date DateUtil.compareWithNow rates at or below zero; and all
 * others. Taps on the name area go to OnVaccineClickListener with the row position.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineInfoModelSu;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

public class VaccineInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor. There is no setter, so changes go through that list
     * and notifyDataSetChanged.
     */
    private List<VaccineInfoModelSu> vaccines = null;
    private OnVaccineClickListener listener = null;

    @Override
    public Object getItem(int arg0) {
        return getVaccine(arg0);
    }

    public VaccineInfoAdapter(Context context, List<VaccineInfoModelSu> data) {
        this.context = context;
        this.vaccines = data;
    }

    @Override
    public int getCount() {
        return vaccines.size();
    }

    public VaccineInfoModelSu getVaccine(int position) {
        return this.vaccines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VaccineInfoModelSu vaccine = this.vaccines.get(position);
        VaccineViewHolder holder;
        if (convertView == null) {
            holder = new VaccineViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.jiezhongzheng_item, parent, false);
            holder.ageLayout = (LinearLayout) convertView.findViewById(R.id.ll_age);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameReplaceView = (TextView) convertView.findViewById(R.id.tv_name_replace);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.ll_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (VaccineViewHolder) convertView.getTag();
        }
        if (vaccine.isFgHead()) {
            holder.ageLayout.setVisibility(View.VISIBLE);
            holder.ageView.setText(vaccine.getAge());
        } else {
            holder.ageLayout.setVisibility(View.GONE);
        }

        // Colours are reset on every bind because the first state below sets the name to
        // 0xFFAAAAAA, and a recycled row would otherwise keep that colour.
        holder.nameView.setTextColor(0xFF666666);
        holder.ageView.setTextColor(0xFF666666);


        // && binds tighter than ||, so this reads: (due date set and compareWithNow of it at or
        // below zero) or (shouldinoc is "2" and an inoculation date is set).
        if (!vaccine.getVacInfo().getShoulddate().isEmpty() && DateUtil.compareWithNow(vaccine.getVacInfo().getShoulddate()) <= 0 || vaccine.getVacInfo().getShouldinoc().equals("2") && !vaccine.getVacInfo().getInocdate().isEmpty()) {
            // The second clause is checked first, so an entry with an inoculation date takes this
            // branch even when its due date also qualifies.
            if (vaccine.getVacInfo().getShouldinoc().equals("2") && !vaccine.getVacInfo().getInocdate().isEmpty()) {
                holder.stateView.setVisibility(View.VISIBLE);
                // The state label shows with empty text, and the badge gets the circle_huise
                // background.
                holder.stateView.setText("");
                holder.typeView.setBackgroundResource(R.drawable.circle_huise);
                holder.nameView.setTextColor(0xFFAAAAAA);
                String date2 = vaccine.getVacInfo().getInocdate();
                // Keeps at most the first ten characters. A "yyyy-MM-dd HH:mm:ss" value becomes
                // its "yyyy-MM-dd" part, and a shorter string is kept whole.
                holder.dateView.setText(date2.substring(0, date2.length() > 10 ? 10 : date2.length()));
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                String date = vaccine.getVacInfo().getShoulddate();
                holder.dateView.setText(date.substring(0, date.length() > 10 ? 10 : date.length()));

                // Only doses whose property is "免费" get the "已逾期" label and the circle_lvse badge.
                // Others get an empty label and circle_chengse.
                if (vaccine.getVacInfo().getProperty().equals("免费")) {
                    holder.stateView.setText("已逾期");
                    holder.typeView.setBackgroundResource(R.drawable.circle_lvse);
                } else {
                    holder.stateView.setText("");
                    holder.typeView.setBackgroundResource(R.drawable.circle_chengse);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row does not shift
            // between states.
            holder.stateView.setVisibility(View.INVISIBLE);
            if (vaccine.getVacInfo().getProperty().equals("免费")) {
                holder.typeView.setBackgroundResource(R.drawable.circle_lvse);
            } else {
                holder.typeView.setBackgroundResource(R.drawable.circle_chengse);
            }
            // Entries outside both clauses show their due date, cut to ten characters the same
            // way.
            String date1 = vaccine.getVacInfo().getShoulddate();

            holder.dateView.setText(date1.substring(0, date1.length() > 10 ? 10 : date1.length()));
        }

        // The badge text depends only on the property, while its background was chosen by state
        // above.
        if (vaccine.getVacInfo().getProperty().equals("免费")) {
            holder.typeView.setText("免费");
        } else {
            holder.typeView.setText("自费");
        }

        holder.nameView.setText(vaccine.getVacInfo().getNamecn());
        // For example, no 2 and totalno 3 give " ( 2/3 )".
        holder.nameReplaceView.setText(" ( " + vaccine.getVacInfo().getNo() + "/" + vaccine.getVacInfo().getTotalno() + " )");
        // A new listener on every bind captures this row's position, so a recycled view reports
        // the row it now shows.
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVaccineClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnVaccineClickListener(OnVaccineClickListener vaccineClickListener) {
        this.listener = vaccineClickListener;
    }

    public interface OnVaccineClickListener {
        void onVaccineClick(int index);
    }

    static final class VaccineViewHolder {
        LinearLayout ageLayout;
        TextView ageView;
        TextView typeView;
        TextView nameView;
        TextView nameReplaceView;
        LinearLayout nameLayout;
        TextView stateView;
        TextView dateView;
    }
}
