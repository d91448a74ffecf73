/*
 * Turns a list of VaccDat records into list rows, with one extra row after the last record that
 * takes up no space. getView inflates the row layout only when the widget has no view to reuse,
 * and keeps the row's child views in a holder stored as the view's tag. It then fills the row from
 * the record at the position: the vaccine name, the dose number, and a status. The status is
 * either grey "vaccinated" with a normalized date, or orange "not vaccinated" with the reason, if
 * there is one.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccDat;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

public class VaccRateAdapter extends BaseAdapter {

    private Context context = null;

    private List<VaccDat> vaccines = null;

    final static class VaccRateViewHolder {
        LinearLayout container;
        TextView statusText;
        TextView vaccineNameText;
        TextView dateText;
        TextView timesText;
    }

    @Override
    public Object getItem(int position) {
        return getVaccineAt(position);
    }

    public VaccRateAdapter(Context context, List<VaccDat> vaccines) {
        this.context = context;
        this.vaccines = vaccines;
    }

    // One extra row at the end, rendered hidden
    @Override
    public int getCount() {
        // With three records this returns 4, and position 3 is the hidden row.
        return (vaccines.size() + 1);
    }

    public VaccDat getVaccineAt(int position) {
        return vaccines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VaccRateViewHolder holder = null;
        // Views are recycled, so every visibility and text set below must be set again on each
        // call, or a reused row keeps another record's state.
        if (convertView == null) {
            holder = new VaccRateViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_vacc_rate, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_vacc);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_jiezhong);
            holder.vaccineNameText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_date);
            holder.timesText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_times);
            convertView.setTag(holder);
        } else {
            holder = (VaccRateViewHolder) convertView.getTag();
        }

        // The trailing row hides its whole container instead of reading a record.
        if (position == vaccines.size()) {
            holder.container.setVisibility(View.GONE);
        } else {
            VaccDat dat = vaccines.get(position);
            holder.vaccineNameText.setText(dat.getVaccinename());
            // An empty inoculation date means the dose was not given; the date line then shows the
            // reason, or is hidden when the reason is empty too.
            if (dat.getInocdate().isEmpty()) {

                if (dat.getNotinocreasonname().isEmpty()) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(dat.getNotinocreasonname());
                }
                holder.statusText.setTextColor(0xFFFF7200);
                holder.statusText.setText("未接种");
            } else {
                holder.statusText.setTextColor(0xFF666666);
                holder.statusText.setText("已接种");
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText("接种时间：" + DateUtil.normalizeDate(dat.getInocdate()));
            }
            // For example, getNo() returning 2 gives "(第2针)".
            holder.timesText.setText("(第" + dat.getNo() + "针)");
            // Needed because a recycled view may come from the hidden trailing row.
            holder.container.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
