/*
 * Inflates a layout holding a ListView of vaccine appraisals and attaches a
 * RelatedVacAppraisalAdapter to it. The adapter receives getActivity() as both of its first two
 * arguments and null as the third.
 */
package com.welvezo.cvp.activity.vaccine;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RelatedVacAppraisalAdapter;

public class VaccineAppraisalFragment extends Fragment{

  ListView appraisalList;
  @Override public View onCreateView( LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState ) {
    // attachToRoot is false because the fragment framework adds the returned view to container
    // itself.
    View view = inflater.inflate(R.layout.related_vac_appraisal,container,false);
    appraisalList = (ListView) view.findViewById(R.id.vaccine_appraisal_list);
    RelatedVacAppraisalAdapter mAdapter = new RelatedVacAppraisalAdapter(getActivity(),getActivity(),null);
    appraisalList.setAdapter(mAdapter);
    return view;


  }


}
