/*
 * Shows a dialog for picking a vaccination time slot. onCreateView inflates the layout, shows
 * title, and fills the list with three identical sample slots. It also makes the seven date labels
 * act as one single-choice group through selectDate. Choosing a slot logs its time, hands it to
 * listener when one is set, and dismisses the dialog; the close label only dismisses.
 * onCreateDialog supplies a dialog without a title bar.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VaccTimeAdapter;
import com.welvezo.cvp.entity.VaccTimeModel;
import com.welvezo.cvp.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class VaccDateDialog extends DialogFragment {
    public interface OnDateSelectedListener {
        public void onDateSelected(VaccTimeModel model);
    }

    /**
     * Stays null unless assigned, in which case a chosen slot only dismisses the dialog.
     */
    private OnDateSelectedListener listener;

    private TextView titleView;
    /**
     * The seven date labels share one selected state: after a tap on any of them, only that label
     * is selected.
     */
    private TextView date1View;
    private TextView date2View;
    private TextView date3View;
    private TextView date4View;
    private TextView date5View;
    private TextView date6View;
    private TextView date7View;
    private TextView closeButton;
    private ListView listView;
    private VaccTimeAdapter adapter;

    /**
     * title is copied into titleView only when the view is created; changing it later does not
     * update the text on screen.
     */
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_vacc_date_dialog, container, false);
        titleView = (TextView)v.findViewById(R.id.title);
        titleView.setText(title);
        date1View = (TextView)v.findViewById(R.id.date1);
        date2View = (TextView)v.findViewById(R.id.date2);
        date3View = (TextView)v.findViewById(R.id.date3);
        date4View = (TextView)v.findViewById(R.id.date4);
        date5View = (TextView)v.findViewById(R.id.date5);
        date6View = (TextView)v.findViewById(R.id.date6);
        date7View = (TextView)v.findViewById(R.id.date7);
        closeButton = (TextView)v.findViewById(R.id.close_btn);

        listView = (ListView)v.findViewById(R.id.list);

        adapter = new VaccTimeAdapter(getActivity());
        // Three slots with the same 08:00-12:00 time and a count of 5 fill the list, so every row
        // looks alike.
        List<VaccTimeModel> vaccTimeModels = new ArrayList<>();
        for(int i=0; i< 3; i++){
            VaccTimeModel vtm = new VaccTimeModel();
            vtm.setTime("08:00-12:00");
            vtm.setNum(5);
            vaccTimeModels.add(vtm);
        }
        adapter.setVaccTimes(vaccTimeModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VaccTimeModel vaccTime = adapter.getVaccTime(position);
                AppLogger.info("wfx", vaccTime.getTime());
                // The listener, when one is set, is called before dismiss.
                if (listener != null) {
                    listener.onDateSelected(vaccTime);
                }
                dismiss();
            }
        });

        // Each date label passes its own view to selectDate when tapped.
        date1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        date7View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The second date label starts selected before the view is returned.
        selectDate(date2View);
        return v;
    }

    /**
     * Clearing all seven first leaves only v selected. A view outside the group would leave none
     * of the seven selected.
     */
    public void selectDate(View v){
        date1View.setSelected(false);
        date2View.setSelected(false);
        date3View.setSelected(false);
        date4View.setSelected(false);
        date5View.setSelected(false);
        date6View.setSelected(false);
        date7View.setSelected(false);

        v.setSelected(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The feature request must come before the dialog's content is set, which DialogFragment
        // does after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
