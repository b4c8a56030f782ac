/*
 * Menu screen with three rows. The inspection and pathology rows open CheckListActivity, passing 1
 * or 3 and a title, and the third row opens CustomCheckActivity. The fragment takes no arguments
 * and keeps no state; newInstance only constructs it.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.CheckListActivity;
import com.sellarel.cloud.archive.CustomCheckActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

public class RecordReportFragment extends BaseFragment implements View.OnClickListener {

    public static RecordReportFragment newInstance() {
        RecordReportFragment fragment = new RecordReportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_report, container, false);
        bindClickListeners(v);
        return v;
    }

    /**
     * All three rows share this fragment as their listener, and onClick tells them apart by view
     * id.
     */
    private void bindClickListeners(View v) {
        View view = v.findViewById(R.id.rl_inspection_sheet);
        view.setOnClickListener(this);
        v.findViewById(R.id.rl_pathology_the_single).setOnClickListener(this);
        v.findViewById(R.id.rl_other_single).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_inspection_sheet:
                // The number and title passed here are all that separate the two CheckListActivity
                // rows.
                CheckListActivity.start(getContext(), 1,"检验单");
                break;
            case R.id.rl_pathology_the_single:
                CheckListActivity.start(getContext(), 3,"病理单");
                break;
            case R.id.rl_other_single:
                CustomCheckActivity.start(getContext());
                break;
        }
    }
}
