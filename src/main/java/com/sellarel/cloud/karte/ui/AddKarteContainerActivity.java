/*
 * Entry screen for adding a record: it reads the ModuleBundle passed under "KarteModule_List" and
 * opens either the module container fragment or the finger-input fragment. Fragments are stacked
 * on a back stack, and back navigation pops them until only the first remains, then closes the
 * screen.
 */
package com.sellarel.cloud.karte.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.ui.fragment.AddFingerKarteFragment;
import com.sellarel.cloud.karte.ui.fragment.AddKarteContainerFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.AddKarteContainerActivityBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;

/**
 * 添加病历入口
 */
public class AddKarteContainerActivity extends BaseActivity {

    AddKarteContainerActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_karte_container);

        initViews();

        // KarteActivity.showModules sets both the type and the list in this bundle, and the list
        // may be null or empty.
        KarteModule.ModuleBundle bundle = (KarteModule.ModuleBundle) getIntent().getSerializableExtra("KarteModule_List");

        // With at least one module, the whole bundle goes to AddKarteContainerFragment. Otherwise
        // only the type is passed to AddFingerKarteFragment.
        if (bundle.modules != null && !bundle.modules.isEmpty()) {
            showFragment(AddKarteContainerFragment.newInstance(bundle));
        } else {
            showFragment(AddFingerKarteFragment.newInstance(bundle.type));
        }
    }

    private void initViews() {

        binding.actionBar.actionbarTitle.setText(R.string.karte_add_note);

        binding.actionBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);

        binding.actionBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    public void showFragment(BaseFragment fragment) {
        // Every fragment, including the first, is added to R.id.fragment with a back stack entry
        // and the same slide animation in both directions.
        FragmentUtils.beginSwitch(getSupportFragmentManager(), fragment).setAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out).addWithBackStack(R.id.fragment);
    }

    @Override
    public void onBackPressed() {

        // The first fragment is itself an entry, so a count of 1 means only it is showing, and the
        // activity finishes instead of popping to an empty container. With more entries,
        // popBackStackImmediate goes back one fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
            finish();
        else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }


}
