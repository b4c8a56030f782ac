/*
 * Hosts the add-medication screen. It loads medicine categories for the signed-in account and
 * shows one tab per category, and it offers text search and camera scanning as other ways to pick
 * a medicine. The Account arrives as an intent extra in preLoadData and is passed to every screen
 * started from here. Child screens are started for a result under fixed request codes, and
 * onActivityResult chains them. A scan leads to the detail screen or the scan-result screen, and
 * most successful outcomes end this screen with RESULT_OK.
 */
package com.sellarel.medication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.action.MedicineSearcher;
import com.sellarel.medication.adapter.MainPagerAdapter;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.databinding.ActivityMedicationAddBinding;
import com.sellarel.medication.rx.MedicationSubscriber;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;
import rx.functions.Func1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityMedicationAdd extends BaseMedicationActivity implements View.OnClickListener {
    /**
     * Set in initViews; initActionBar, setupPager and onClick all read it, so they rely on
     * initViews having run first.
     */
    private ActivityMedicationAddBinding binding;

    /**
     * Reassigned on each setupPager call to an array sized to the category count, in the same
     * order as the tab titles.
     */
    private Fragment[] fragments;
    private MainPagerAdapter adapter;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Reads the same extra key that start and startFromFragment write; postInitUI calls
        // getAccessToken on this value, so the extra is required.
        userData = (Account) getIntent().getSerializableExtra("Account:current_account");
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        // Sends an empty category string with the access token; the list delivered to onNext
        // becomes the pager tabs.
        MedicationRequests.searchMedicineByCategory(userData.getAccessToken(), "")
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new MedicationSubscriber(this) {
                    @Override
                    public void onNext(Object o) {
                        // The emitted object is used as a raw List and treated as
                        // SearchMedicineItem entries; setupPager reads getCategoryName and
                        // getCategory from each.
                        showResults((List) o);
                    }

                    public void showResults(List<SearchMedicineItem> items) {
                        setupPager(items);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == binding.searchButton.getId()) {
            // Starts the search screen with request codes 1000 and 1001; onActivityResult acts
            // only on a RESULT_OK under 1001, where it closes this screen.
            ActivityMedicationSearch.start(ActivityMedicationAdd.this, userData, null, 1000, 1001);
        } else if (v.getId() == binding.scanButton.getId()) {
            // Open the scanner only once the camera permission has been granted
            addSubscription(RxPermissions.getInstance(ActivityMedicationAdd.this)
                    .request(Manifest.permission.CAMERA)
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean grant) {
                            // The request emits false when the user denies the camera, and this
                            // filter drops that value so nothing further runs.
                            return grant;
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean grant) {
                            // Request code 1002 routes the scan outcome to the branch in
                            // onActivityResult that reads the scanned medicine list.
                            ActivityMedicationScan.start(ActivityMedicationAdd.this, userData, 1002);
                        }
                    }));
        }
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) binding.getRoot().findViewById(R.id.actionbar_title);
        tvTitle.setText(R.string.add_medication);
        ImageButton ibRight = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_right);
        // The right action-bar slot is not used on this screen.
        ibRight.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medication_add);
        binding.viewPager.setPagingEnabled(true);
        binding.searchButton.setOnClickListener(this);
        binding.scanButton.setOnClickListener(this);
    }

    /**
     * Plain launch with no result expected; the Account must be Serializable for the cast to hold.
     */
    public static void start(Context context, Account userData) {
        Intent starter = new Intent(context, ActivityMedicationAdd.class);
        starter.putExtra("Account:current_account", (Serializable) userData);
        context.startActivity(starter);
    }

    /**
     * Launch variant whose result goes back to the fragment under requestCode, so the fragment
     * hears when this screen ends with RESULT_OK.
     */
    public static void startFromFragment(BaseFragment fragment, Account userData, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), ActivityMedicationAdd.class);
        starter.putExtra("Account:current_account", (Serializable) userData);
        fragment.startActivityForResult(starter, requestCode);
    }

    /**
     * Example: three categories give three titles and three MedicationAddFragment instances,
     * fragment i showing the category of item i and holding its own MedicineSearcher.
     */
    public void setupPager(List<SearchMedicineItem> categories) {
        ArrayList<String> categoryTitles = new ArrayList<>(categories.size());
        fragments = new Fragment[categories.size()];

        // Only the first call builds the adapter; later calls reattach the existing adapter, so
        // the tabs keep the first category list.
        if (adapter == null) {
            for (int i = 0; i < categories.size(); i++) {
                categoryTitles.add(categories.get(i).getCategoryName());
                fragments[i] = MedicationAddFragment.newInstance(categories.get(i).getCategory(), userData);
                ((MedicationAddFragment) fragments[i]).setSearcher(new MedicineSearcher());
            }
            adapter = new MainPagerAdapter(this, getSupportFragmentManager(), categoryTitles);
            adapter.setFragments(fragments);
        }
        binding.viewPager.setAdapter(adapter);
        // The tab strip is bound to the pager after the adapter is set, then asked to redraw its
        // tabs.
        binding.tabLayout.setViewPager(binding.viewPager);
        binding.tabLayout.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1002:
                ArrayList<SearchMedicineItem> medicines = data.getParcelableArrayListExtra("MedicineItemList");
                // Exactly one scanned match goes straight to the detail form under 1003; any other
                // count goes to the result list under 1004.
                if (medicines.size() == 1) {
                    ActivityMedicationAddDetail.start(this, medicines.get(0), userData, 1003);
                } else {
                    ActivityMedicationScanResult.start(this, userData, medicines, 1004);
                }
                break;
            case 1001:
                setResult(RESULT_OK);
                finish();
                break;
            case 1003:
                // ActivityMedicationAddDetail returns type "adjust" with the existing Medication
                // when the user chose to update a medicine already being taken, and that opens the
                // detail screen under 1005. Any other success is treated as a saved medicine and
                // closes this screen.
                if (data != null && TextUtils.equals("adjust", data.getStringExtra("type"))) {
                    Medication medication = (Medication) data.getSerializableExtra("medicine");
                    ActivityMedicationDetail.start(this, userData, medication, 1005);
                    break;
                } else {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            // Codes 1005, 1004 and 1001 all end the same way: report success to whoever started
            // this screen and close.
            case 1005:
                setResult(RESULT_OK);
                finish();
                break;
            case 1004:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
