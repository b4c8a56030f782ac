/*
 * Hosts ExtranealInputDetailFragment and passes the serializable "df" extra from its starting
 * intent on to the fragment as the "df" argument.
 */
package com.sellarel.cloud.measure.extraneal;

import android.content.Intent;
import android.os.Bundle;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

import java.io.Serializable;

public class ExtranealInputDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extraneal_input_detail);

        Intent intent = getIntent();
        Serializable divFill = intent.getSerializableExtra("df");
        Bundle bundle = new Bundle();
        bundle.putSerializable("df", divFill);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation; an absent extra reaches the fragment as null.
        if (savedInstanceState != null) return;
        ExtranealInputDetailFragment detailFragment = new ExtranealInputDetailFragment();
        detailFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, detailFragment, "detail")
                .commit();
    }

}
