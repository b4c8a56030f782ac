/*
 * Shows the modules of one karte bundle as a list and offers an entry to the image-based form. The
 * bundle arrives serialized in the arguments; tapping a module opens the questionnaire editor with
 * request code 106, and tapping the finger entry swaps in AddFingerKarteFragment with the bundle's
 * type. An OK result for 106 closes the host activity and passes the bundle's type back.
 */
package com.sellarel.cloud.karte.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.karte.adapter.KarteModuleAdapter;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.ui.AddKarteContainerActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.databinding.FragmentAddKarteContainerBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.questionnaire.QuestionnaireEditActivity;
import com.sellarel.widget.SimpleItemDecoration;

public class AddKarteContainerFragment extends BaseFragment {

    FragmentAddKarteContainerBinding binding;

    AddKarteContainerActivity activity;

    /**
     * Read from the arguments in onCreateView; supplies the module list, the type for the finger
     * form and the type returned as result.
     */
    KarteModule.ModuleBundle moduleList;

    KarteModuleAdapter adapter;

    public static AddKarteContainerFragment newInstance(KarteModule.ModuleBundle module) {
        AddKarteContainerFragment fragment = new AddKarteContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KarteModule_List", module);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity throws ClassCastException.
        this.activity = (AddKarteContainerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = (FragmentAddKarteContainerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_add_karte_container, container, false);
        this.moduleList = (KarteModule.ModuleBundle) getArguments().getSerializable("KarteModule_List");
        setupModuleList();
        // Each click shows a new AddFingerKarteFragment built from the bundle's type, which that
        // fragment clamps into 1..4.
        addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.fingerKarteEntry).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                activity.showFragment(AddFingerKarteFragment.newInstance(moduleList.type));
            }
        }));
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // Only the questionnaire request is handled; the result carries "type" like the one
        // AddFingerKarteFragment returns, so the caller reads both the same way.
        if (requestCode == 106) {
            Intent intent = new Intent();
            intent.putExtra("type", moduleList.type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void setupModuleList() {
        this.adapter = new KarteModuleAdapter();
        this.adapter.setModules(moduleList.modules);
        binding.moduleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.moduleRecycler.addItemDecoration(new SimpleItemDecoration(activity));
        binding.moduleRecycler.setAdapter(adapter);

        this.adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks whose tag is not a KarteModule are ignored.
                if (v.getTag() instanceof KarteModule) {
                    KarteModule item = (KarteModule) v.getTag();
                    // Starts the editor with the token, the account id as a string, the module's
                    // type and name, null and request code 106, so its result returns to
                    // onActivityResult here.
                    QuestionnaireEditActivity.start(AddKarteContainerFragment.this,
                            AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                            String.valueOf(AccountProxy.getInstance().getCurrentAccount().getId()),
                            item.type,
                            item.name,
                            null,
                            106,
                            AccountProxy.getInstance().getCurrentAccount());
                }
            }
        });
    }

}
