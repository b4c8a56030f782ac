/*
 * Lets the user find services by moving between three screen modes held in a static field: a guide
 * list, a browse view with a rotating banner and a horizontal department index, and a keyword
 * search box. Clicks and the back button change currentMode and then call refreshView, which sets
 * the bound views' visibility for that mode and starts the matching network loads through
 * ServiceApiController, each passed to addSubscription. Results fill ServiceViewAdapter or the
 * ConvenientBanner. Following or unfollowing sets a service's subscribed flag and redraws both.
 * launch sets currentMode, and onCreate only picks a default while it is still null.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.sellarel.ImageLoader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.SnackbarUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.adapter.DepartmentViewAdapter;
import com.sellarel.subscribe.adapter.ServiceViewAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.SubscribeSearchBinding;
import com.sellarel.subscribe.event.EmptyEvent;
import com.sellarel.subscribe.model.DepartmentInfo;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.subscribe.widget.ListDivider;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索工作室与医生
 */
public class SearchServiceActivity extends BasePermissionActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, CleanableEditText.TextChangeListener {
    private SubscribeSearchBinding binding;
    /**
     * Read from the intent extra in onCreate; every API call below takes its access token from
     * this field.
     */
    private Account account;

    /**
     * Static, so the mode outlives a single instance: a value set by launch or left by an earlier
     * screen is kept, and onCreate only chooses a default while it is null.
     */
    private static SearchMode currentMode;

    /**
     * refreshView maps each value to its show method: guide list with find-doctor link, banner
     * plus department index, or keyword input.
     */
    private enum SearchMode {
        GUIDE_MODE,
        BROWSE_MODE,
        SEARCH_MODE
    }

    /**
     * Stores the account under the same extra key onCreate reads; type 0 opens in guide mode and
     * any other value in browse mode. The mode is written after startActivity, but the new
     * activity's onCreate runs only after this method returns, so it sees the value.
     */
    public static void launch(Context context, Account account, int type) {
        Intent intent = new Intent(context, SearchServiceActivity.class);
        intent.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(intent);
        currentMode = type == 0 ? SearchMode.GUIDE_MODE : SearchMode.BROWSE_MODE;
    }

    private ServiceViewAdapter serviceAdapter;

    private DepartmentViewAdapter departmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing intent or extra leaves account null, which leads to finish below.
        account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");

        if (account == null) {
            finish();
        }

        // Entry from the homepage search defaults to search mode, and it also makes back in search
        // mode close the screen instead of returning to browse.
        fromHomepage = getIntent().getBooleanExtra("is_from_homepage_search", false);
        if (currentMode == null) {
            currentMode = fromHomepage ? SearchMode.SEARCH_MODE : SearchMode.GUIDE_MODE;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // The guard avoids EventBus throwing on a second register of the same subscriber;
        // onDestroy unregisters, and an EmptyEvent closes this screen meanwhile.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_fragment_search);
        binding.backButton.setOnClickListener(this);
        binding.searchText.setOnClickListener(this);
        binding.findDoctorText.setOnClickListener(this);
        binding.backButton.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

        binding.searchInput.setOnEditorActionListener(this);
        binding.searchInput.setTextChangeListener(this);

        // Adapters are created here, before onResume calls refreshView, which fills them.
        setupDepartments();
        setupServices();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hides the departments selector on every start; the search result and empty-state paths
        // keep it hidden as well.
        binding.departmentsSelector.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws for the current mode on every resume, so returning from another screen reloads
        // that mode's data.
        refreshView();
    }

    private boolean fromHomepage = false;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back control, whose id is looked up by name at runtime: guide and browse close the
        // screen, search mode closes it for a homepage entry or steps back to browse otherwise.
        if (viewId == ResourceUtil.getViewId(getBaseContext(), "actionbar_left")) {
            switch (currentMode) {
                case GUIDE_MODE:
                case BROWSE_MODE:
                    finish();
                    break;
                case SEARCH_MODE:
                    if (fromHomepage) {
                        finish();
                    } else {
                        currentMode = SearchMode.BROWSE_MODE;
                    }
                    // Runs in both search-mode branches so the browse views and data come back
                    // after stepping back.
                    refreshView();
                    break;
                default:
                    break;
            }
        } else if (viewId == R.id.toolbar_search) {
            // The search control advances one step, guide to browse and browse to search; in
            // search mode it does nothing.
            switch (currentMode) {
                case GUIDE_MODE:
                    currentMode = SearchMode.BROWSE_MODE;
                    refreshView();
                    break;
                case BROWSE_MODE:
                    currentMode = SearchMode.SEARCH_MODE;
                    refreshView();
                    break;
                default:
                    break;
            }
        } else if (viewId == R.id.tx_find_doctor) {
            // The find-doctor link jumps straight to browse mode from any mode.
            currentMode = SearchMode.BROWSE_MODE;
            refreshView();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs a query. A blank keyword consumes the action
        // without searching, while a real search returns false so the editor's default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = v.getText().toString().trim();
            if (StringUtil.isBlank(keyword)) {
                return true;
            }
            searchServices(keyword);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        keyBoardCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(4);
        EventBus.getDefault().unregister(this);
    }

    // ======== departments

    private List<String> departments = new ArrayList<>();

    /**
     * Position in departments of the last tapped entry; loadDepartments reloads that position, so
     * a selection carries over when browse mode is redrawn. Position 0 is the prepended
     * recommended entry.
     */
    private int selectedDepartment = 0;

    /**
     * Horizontal index of department names; a tap loads services for that name and records its
     * position.
     */
    private void setupDepartments() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.departmentIndex.setLayoutManager(layoutManager);

        departmentAdapter = new DepartmentViewAdapter(this, departments);
        binding.departmentIndex.setAdapter(departmentAdapter);
        departmentAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // Reads the departments field at tap time, so after loadDepartments replaces the
                // list, positions map to the new entries.
                loadByDepartment(departments.get(position));
                selectedDepartment = position;
            }
        });
    }

    // ======== services

    private void setupServices() {
        // Vertical result list: the follow button toggles follow state through onServiceClick,
        // while a tap on the row opens the service intro screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.serviceList.setLayoutManager(layoutManager);
        binding.serviceList.addItemDecoration(new ListDivider(this, LinearLayoutManager.HORIZONTAL));

        serviceAdapter = new ServiceViewAdapter(this);
        binding.serviceList.setAdapter(serviceAdapter);

        serviceAdapter.setFollowListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                onServiceClick(serviceAdapter.getService(position));
            }
        });

        serviceAdapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                ServiceInfo service = serviceAdapter.getService(position);
                if (service == null) {
                    return;
                }

                // Re-reads the account from the same intent extra onCreate used rather than the
                // field.
                Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
                ServiceIntroActivity.start(SearchServiceActivity.this, account, service);
            }
        });
    }

    /**
     * Every mode change and every resume comes through here, and each show method both sets
     * visibility and starts its loads.
     */
    private void refreshView() {
        switch (currentMode) {
            case GUIDE_MODE:
                showGuideMode();
                break;

            case BROWSE_MODE:
                showBrowseMode();
                break;

            case SEARCH_MODE:
                showSearchMode();
                break;
        }
    }

    /**
     * Guide mode shows the guide text, result list and find-doctor link, and hides the banner,
     * department index and input.
     */
    private void showGuideMode() {
        binding.searchText.setVisibility(View.VISIBLE);
        binding.searchText.setText("找医生");

        binding.titleText.setText("全部");

        binding.guideText.setVisibility(View.VISIBLE);
        binding.introBanner.setVisibility(View.GONE);
        binding.departmentIndex.setVisibility(View.GONE);
        binding.searchInput.setVisibility(View.GONE);
        binding.searchResultLabel.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.findDoctorText.setVisibility(View.VISIBLE);

        loadGuideServices();
    }

    /**
     * Browse mode shows the banner and department index and starts two requests: the department
     * list, which itself loads services for the selected department, and the banner services.
     */
    private void showBrowseMode() {
        binding.searchText.setVisibility(View.VISIBLE);
        binding.searchText.setText("搜索");

        binding.titleText.setText("找医生");

        binding.guideText.setVisibility(View.GONE);
        binding.introBanner.setVisibility(View.VISIBLE);
        binding.departmentIndex.setVisibility(View.VISIBLE);
        binding.searchInput.setVisibility(View.GONE);
        binding.searchResultLabel.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.findDoctorText.setVisibility(View.GONE);

        loadDepartments();

        loadGuideServices();
    }

    /**
     * Search mode empties the list so it starts blank, hides everything but the input, then
     * focuses it and asks for the soft keyboard.
     */
    private void showSearchMode() {
        binding.titleText.setText("找医生");
        binding.searchText.setVisibility(View.GONE);

        binding.guideText.setVisibility(View.GONE);
        binding.introBanner.setVisibility(View.GONE);
        binding.departmentIndex.setVisibility(View.GONE);
        binding.searchInput.setVisibility(View.VISIBLE);
        // Clearing the input here means re-entering search mode never shows the previous keyword.
        binding.searchInput.setText("");
        binding.searchResultLabel.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.findDoctorText.setVisibility(View.GONE);

        serviceAdapter.clear();
        updateEmptyState();

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            binding.searchInput.requestFocus();
            manager.showSoftInput(binding.searchInput, 0);
        }
    }

    /**
     * showType is 2 in guide mode and 1 otherwise. An empty answer only shows a snackbar and
     * leaves the list and banner as they were. The mode is read again when the response arrives,
     * so it decides whether data goes to the list or the banner.
     */
    private void loadGuideServices() {
        int showType = currentMode == SearchMode.GUIDE_MODE ? 2 : 1;
        addSubscription(ServiceApiController.getSearchBanners(account.getAccessToken(), showType)
                .subscribe(new ProgressSubScribe<List<ServiceInfo>>(SearchServiceActivity.this) {
            @Override
            public void onNext(List<ServiceInfo> o) {
                super.onNext(o);
                if (CollectionUtil.isEmpty(o)) {
                    SnackbarUtil.showSnackbar(binding.getRoot(),
                            "没有搜索到相关工作室");
                    return;
                }

                if (currentMode == SearchMode.GUIDE_MODE) {
                    serviceAdapter.setServices(o);
                } else {
                    showServices(o);
                }
            }
        }));
    }

    /**
     * Queries by department name alone. An empty result hides the list with INVISIBLE, keeping its
     * space, and shows a snackbar; a non-empty one shows the list again and replaces the adapter
     * contents.
     */
    private void loadByDepartment(String department) {
        addSubscription(ServiceApiController.searchServices(account.getAccessToken(), null, department, null)
                .subscribe(new ProgressSubScribe<List<ServiceInfo>>(SearchServiceActivity.this) {
            @Override
            public void onNext(List<ServiceInfo> o) {
                super.onNext(o);
                if (CollectionUtil.isEmpty(o)) {
                    binding.resultLayout.setVisibility(View.INVISIBLE);

                    SnackbarUtil.showSnackbar(binding.getRoot(),
                            "没有搜索到相关工作室");
                    return;
                }
                binding.resultLayout.setVisibility(View.VISIBLE);
                serviceAdapter.setServices(o);
            }
        }));
    }

    /**
     * True until the first empty search result; that first empty result is dropped with no
     * snackbar, list update or empty-state refresh, while later empty results do all three.
     */
    private boolean initialSearch = true;

    /**
     * Keyword-only query. Non-empty results replace the list; afterwards updateEmptyState shows or
     * hides the result label and list from the adapter's item count.
     */
    private void searchServices(String keyword) {
        addSubscription(ServiceApiController.searchServices(account.getAccessToken(), keyword, null, null)
                .subscribe(new ProgressSubScribe<List<ServiceInfo>>(SearchServiceActivity.this) {
            @Override
            public void onNext(List<ServiceInfo> o) {
                super.onNext(o);
                if (o.size() > 0) {
                    serviceAdapter.setServices(o);
                } else {
                    if (initialSearch) {
                        initialSearch = false;
                        return;
                    }
                    Snackbar.make(binding.getRoot(), "没有搜索到相关工作室",
                            Snackbar.LENGTH_SHORT).show();
                    serviceAdapter.setServices(o);
                }
                updateEmptyState();
                binding.departmentsSelector.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Prepends the recommended entry at position 0 to the returned names, replaces the field,
     * hands the list to the adapter and at once loads services for selectedDepartment.
     */
    private void loadDepartments() {
        addSubscription(ServiceApiController.getDepartmentList(account.getAccessToken())
                .subscribe(new ProgressSubScribe<DepartmentInfo>(SearchServiceActivity.this) {
            @Override
            public void onNext(DepartmentInfo o) {
                super.onNext(o);
                departments = o.getDepartmentLists();
                departments.add(0, "热门推荐");
                departmentAdapter.setDepartments(departments);
                loadByDepartment(departments.get(selectedDepartment));
            }
        }));
    }

    /**
     * Any EmptyEvent posted on the default bus closes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        finish();
    }

    // ========= service operation

    public void onServiceClick(ServiceInfo service) {
        // Subscribed services are unfollowed; unsubscribed ones are followed unless an application
        // is pending, in which case the tap does nothing.
        if (service.isSubscribed()) {
            unfollow(service);
        } else if (!service.isApplying()) {
            follow(service);
        }
    }

    /**
     * Kept so the banner click listener can map a page position back to its ServiceInfo; replaced
     * on each showServices.
     */
    private List<ServiceInfo> introServices;

    /**
     * Rebuilds the banner pages from params with indicator dots, turning every 3000 ms, looping
     * on, and a page click opening the intro screen for that service.
     */
    private void showServices(List<ServiceInfo> params) {
        introServices = params;
        binding.introBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new IntroHolder();
            }
        }, params)
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.drawable.introduce_normal, R.drawable.introduce_select})
                .startTurning(3000L)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ServiceInfo service = introServices.get(position);
                ServiceIntroActivity.start(SearchServiceActivity.this, account, service);
            }
        }).setCanLoop(true);
    }

    /**
     * Banner page holder: createView inflates and keeps the child views, UpdateUI binds a service
     * each time a page is shown, and the follow button finds its service through the view tag
     * UpdateUI sets.
     */
    private class IntroHolder implements Holder<ServiceInfo> {

        private ImageView imageView;
        private ImageView icon, hotBadge;
        private TextView nameView, expertView, introduceView, followButton;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.service_item_introduce, null);
            icon = (ImageView) view.findViewById(R.id.service_icon);
            hotBadge = (ImageView) view.findViewById(R.id.iv_hot);
            nameView = (TextView) view
                    .findViewById(R.id.service_name);
            expertView = (TextView) view
                    .findViewById(R.id.service_expert);
            introduceView = (TextView) view
                    .findViewById(R.id.service_introduce);
            followButton = (TextView) view
                    .findViewById(R.id.follow);
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ServiceInfo service = (ServiceInfo) v.getTag();

                    // Acts only when refreshSubscribed reports false; this banner redraw runs
                    // before the request finishes, and the follow and unfollow callbacks redraw it
                    // again on success.
                    if (!service.refreshSubscribed()) {
                        onServiceClick(service);
                        binding.introBanner.notifyDataSetChanged();
                    }

                }
            });
            imageView = (ImageView) view.findViewById(R.id.service_image);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, ServiceInfo service) {
            nameView.setText(service.getTitle());
            expertView.setText(service.getHospital() + " " + service.getDepartment());
            introduceView.setText(service.getIntroduction());
            followButton.setTag(service);
            // Subscribed or pending services get an invisible button here, but the banner-image
            // branch below sets its visibility again, so the final state is decided by whether a
            // banner image exists.
            if (service.refreshSubscribed()) {
                followButton.setVisibility(View.INVISIBLE);
            } else if (service.isApplying()) {

                //进行中
                followButton.setVisibility(View.INVISIBLE);
            }

            ImageLoader.display(service.getAvatar(), icon);
            // Without a banner image the page shows the text card with an enabled follow button;
            // with one, the image takes its place and the button is hidden and disabled.
            if (service.getBannerImage() == null) {

                imageView.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);

            } else {
                imageView.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                followButton.setEnabled(false);
                ImageLoader.display(service.getBannerImage(), imageView);
            }
            hotBadge.setVisibility(service.isDigest() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sends the delete request (flag true) with a dialog progress; on success it sets "N" on the
     * passed object and redraws the list and banner so any view holding that object shows the
     * change.
     */
    private void unfollow(final ServiceInfo service) {
        addSubscription(ServiceApiController.addOrDeleteService(
                account.getAccessToken(), service.getServiceId(), true, null)
                .subscribe(new ServiceResultSubscriber<TaskResult>(SearchServiceActivity.this, new SimpleDialogProgress(SearchServiceActivity.this)) {
            @Override
            public void onNext(TaskResult o) {
                service.setSubscribed("N");
                serviceAdapter.notifyDataSetChanged();
                binding.introBanner.notifyDataSetChanged();
                binding.introBanner.invalidate();
                binding.introBanner.requestLayout();
            }
        }));
    }

    /**
     * Services that need verification go to the reason screen under REQUEST_VERIFY without an API
     * call; otherwise the add request (flag false) sets "Y", redraws, and opens the service main
     * screen under REQUEST_CONTEXT.
     */
    private void follow(final ServiceInfo service) {
        if (service.isJoinVerificationRequired()) {
            ServiceVerificationReasonActivity.start(this, account, service, REQUEST_VERIFY);
        } else {
            addSubscription(ServiceApiController.addOrDeleteService(
                    account.getAccessToken(), service.getServiceId(), false, null)
                    .subscribe(new ServiceResultSubscriber<TaskResult>(SearchServiceActivity.this, new SimpleDialogProgress(SearchServiceActivity.this)) {
                @Override
                public void onNext(TaskResult o) {
                    service.setSubscribed("Y");
                    serviceAdapter.notifyDataSetChanged();
                    binding.introBanner.notifyDataSetChanged();
                    binding.introBanner.invalidate();
                    binding.introBanner.requestLayout();

                    ServiceMainActivity.start(SearchServiceActivity.this, account, service,
                            REQUEST_CONTEXT);
                }
            }));
        }
    }


    /**
     * Request codes matched in onActivityResult; they only need to differ from each other.
     */
    private static int REQUEST_CONTEXT = 0x9999;
    private static int REQUEST_VERIFY = 0x1000;

    /**
     * A successful verification redraws the current mode so reloaded data shows the new state;
     * RESULT_OK from the service main screen closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_VERIFY) {
            if (resultCode == Activity.RESULT_OK) {
                refreshView();
            }
        } else if (requestCode == REQUEST_CONTEXT) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Shows the result label and list only when the adapter holds items; the departments selector
     * is hidden in both branches.
     */
    private void updateEmptyState() {
        if (serviceAdapter.getItemCount() > 0) {
            binding.searchResultLabel.setVisibility(View.VISIBLE);
            binding.resultLayout.setVisibility(View.VISIBLE);
            binding.departmentsSelector.setVisibility(View.GONE);
        } else {
            binding.searchResultLabel.setVisibility(View.GONE);
            binding.resultLayout.setVisibility(View.GONE);
            binding.departmentsSelector.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClear() {
        binding.searchInput.setText(null);
        serviceAdapter.clear();
        updateEmptyState();
        binding.departmentsSelector.setVisibility(View.GONE);
    }

    /**
     * Required by TextChangeListener; typing never searches, only the keyboard search action does.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
