/*
 * Shows one "other" check record, identified by its measure UID, inside
 * CustomCheckHistoryFragment. The start overloads put the UID, an ordering flag and the near-check
 * flag into the intent, and onCreate reads them back and hands all three to the fragment. The
 * toolbar's delete button passes the request to the fragment, and it is hidden when the record is
 * opened with the near-check flag set.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.cloud.archive.fragment.CustomCheckHistoryFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtThirdBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;

public class CustomCheckHistoryDetailAvtivity extends BaseActivity {

    FragmentToolBarTxtThirdBinding binding;
    CustomCheckHistoryFragment fragment;
    private String measureUID = "";
    boolean checkTypeOrder = true;

    /**
     * Always passes true as checkTypeOrder.
     */
    public static void start(Context context, String measureUID, boolean isFromNearCheck) {
        start(context, measureUID, true, isFromNearCheck);
    }

    /**
     * Resolves to the three-argument overload, so start(context, uid) becomes start(context, uid,
     * true, false): ordering is on and the delete button stays visible.
     */
    public static void start(Context context, String measureUID) {
        start(context, measureUID, false);
    }

    public static void start(Context context, String measureUID, boolean checkTypeOrder, boolean isFromNearCheck) {
        Intent intent = new Intent(context, CustomCheckHistoryDetailAvtivity.class);
        intent.putExtra("measureUID", measureUID);
        intent.putExtra("checktype_order", checkTypeOrder);
        intent.putExtra("is_from_nearcheck", isFromNearCheck);
        context.startActivity(intent);
    }

    private void initToolBar() {
        binding.toolBar.actionbarTitle.setText("其他");
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);

        binding.toolBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.toolBar.actionbarRight.setText("删除");
        binding.toolBar.actionbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fragment is assigned later in onCreate; the listener reads the field only when
                // the button is clicked.
                fragment.confirmDelete();
            }
        });
    }

    /**
     * Null or empty titles are ignored, which leaves the current title in place, initially "其他".
     */
    public void setToolBarTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        binding.toolBar.actionbarTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.
                setContentView(this, R.layout.activity_custom_check_history_detail);
        initToolBar();

        if (getIntent().getBooleanExtra("is_from_nearcheck", false)) {
            binding.toolBar.actionbarRight.setVisibility(View.INVISIBLE);
        }

        measureUID = getIntent().getStringExtra("measureUID");
        // Defaults to true when the extra is missing, which matches what the overloads without the
        // flag pass.
        checkTypeOrder = getIntent().getBooleanExtra("checktype_order", true);
        fragment = CustomCheckHistoryFragment.newInstance(measureUID, checkTypeOrder,
                getIntent().getBooleanExtra("is_from_nearcheck", false));
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragment);
    }
}
