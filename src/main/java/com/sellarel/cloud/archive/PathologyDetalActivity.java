/*
 * Shows check-list records as pages in a ViewPager that cannot be swiped, navigated with previous
 * and next buttons. Within the loaded pages the buttons only move the pager; at either end they
 * fetch the neighbouring record from the CheckListCache and insert it into the adapter. The
 * starting record comes from the "check" extra, and its value type picks the title: "BINGLI" and
 * "OTHER" use fixed titles, and other types use the name from the module's check info. currentPage
 * and currentFactor must stay in step with the pager adapter, so the page listener and every
 * navigation and delete path update both. Deletion removes the current image and its page, then
 * moves to a remaining page or to a neighbouring record, and finishes when none is left.
 */
package com.sellarel.cloud.archive;

import com.sellarel.cloud.archive.database.CheckListCache;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.archive.adapter.FactorImagePagerAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.GuidePagerBinding;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.ServiceActivity;

/**
 * <b>功能描述：</b> 病例的详细activity <br/>
 * <p>
 * <b>使用示例：</b> start(Context, CheckListFactor, boolean) <br>
 */
public class PathologyDetalActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_TYPE_NORMAL = 1;
    private static final int PAGE_TYPE_CUSTOMER = 2;
    private static final int PAGE_TYPE_DIASEASE = 3;

    /**
     * Intent key for the boolean that shows the delete button and bottom layout; it defaults to
     * false when absent.
     */
    public static String EXTRA_DELETABLE = "del";
    private boolean deletable = false;
    /**
     * 页面类型：PAGE_TYPE_NORMAL 普通检查单，PAGE_TYPE_CUSTOMER 其他，PAGE_TYPE_DIASEASE 病历单
     */
    private int pageType = 0;
    GuidePagerBinding binding;
    FactorImagePagerAdapter pagerAdapter;
    private CheckListController cacheController;


    private CheckListFactor currentFactor;
    private CheckListModule checkListModule;
    /**
     * One reused toast, so repeated messages replace the text instead of queuing new toasts.
     */
    private Toast toast;

    /**
     * Zero-based index of the visible page in pagerAdapter; it must be a valid adapter index
     * whenever the adapter is non-empty.
     */
    int currentPage = 0;

    /**
     * 初始化界面信息
     */
    private void initViews() {
        if (deletable) {
            binding.toolBar.actionbarRight.setImageResource(R.drawable.home_checklist_icon_dustbin);
            binding.toolBar.actionbarRight.setOnClickListener(this);
        } else {
            binding.toolBar.actionbarRight.setVisibility(View.GONE);
        }
        binding.toolBar.actionbarLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        binding.toolBar.actionbarLeft.setOnClickListener(this);
        String title;
        switch (pageType) {
            case PAGE_TYPE_CUSTOMER:
                title = "其他";
                break;
            case PAGE_TYPE_DIASEASE:
                title = "病理单";
                break;
            default:
                // Normal records take their title from the check info for their value type; with
                // no matching info the activity finishes and returns before any title is set.
                CheckFactor checkFactor = checkListModule.getCheckInfo(currentFactor.getValueType());
                if (checkFactor != null) {
                    title = checkFactor.getName();
                } else {
                    finish();
                    return;
                }
        }
        binding.toolBar.actionbarTitle.setText(title);
    }

    public boolean isNormalType() {
        return pageType == PAGE_TYPE_NORMAL;
    }

    /**
     * 启动activity，查看病例报告
     */
    public static void start(Context context, CheckListFactor checkListFactor, boolean deletable) {
        Intent data = new Intent(context, PathologyDetalActivity.class);
        data.putExtra("check", checkListFactor);
        data.putExtra(EXTRA_DELETABLE, deletable);
        context.startActivity(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_pathology_detal);
        binding.nextButton.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);
        binding.readButton.setOnClickListener(this);

        checkListModule = ArchiveManager.getInstance().getCheckListModule();
        cacheController = checkListModule.getCacheControllerImpl();

        // A missing record finishes the activity right away, so later setup code can assume
        // currentFactor is non-null.
        currentFactor = (CheckListFactor) getIntent().getSerializableExtra("check");
        deletable = getIntent().getBooleanExtra(EXTRA_DELETABLE, false);
        if (!deletable) {
            binding.bottomLayout.setVisibility(View.GONE);
        }

        if (currentFactor != null) {
            if (TextUtils.equals(currentFactor.getValueType(), "BINGLI")) {
                pageType = PAGE_TYPE_DIASEASE;
            } else if (TextUtils.equals(currentFactor.getValueType(), "OTHER")) {
                pageType = PAGE_TYPE_CUSTOMER;
            } else {
                pageType = PAGE_TYPE_NORMAL;
            }
        } else {
            finish();
            // 如果当前的记录为null，则直接返回
            return;
        }
        // The image cache is cleared on entry and again in onDestroy.
        ImageLoader.clearCache(this);
        // The pager is built from currentFactor before initViews; the network check's result is
        // unused here apart from its toast.
        setupPager();
        initViews();
        checkNetwork();
    }


    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
        ImageLoader.clearCache(this);
        super.onDestroy();
    }

    private void setupPager() {
        pagerAdapter = new FactorImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.appendFactor(currentFactor);
        // Swiping is turned off, so pages change only through setCurrentItem calls, and the
        // listener below keeps currentPage and currentFactor in step.
        binding.viewPager.setPagingEnabled(false);// 无法滚动
        binding.viewPager.setAdapter(pagerAdapter);
        addPageListener();
    }

    /**
     * 添加页签的监听
     */
    private void addPageListener() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 记录当前的页签ID
                currentPage = position;
                // 切换页签的时事件
                currentFactor = pagerAdapter.getFactor(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            // Delete is offered only when the network is available; otherwise checkNetwork shows
            // its toast.
            case com.sellarel.mchat.R.id.actionbar_right:
                // 删除病例的点击事件
                if (checkNetwork()) {
                    showDeleteDialog();
                }
                break;
            case com.sellarel.mcloud.rafy.R.id.btn_next:
                // 切换下一个病例信息
                showNext();
                break;
            case com.sellarel.mcloud.rafy.R.id.btn_pre:
                // 切换上一个病例信息
                showPrevious();
                break;
            case com.sellarel.mcloud.rafy.R.id.btn_read:
                // 查看图片
                viewImage();
                break;
        }
    }

    /**
     * 查看当前的图片
     */
    private void viewImage() {
        // A null or empty URL for the current page does nothing.
        String urls = pagerAdapter.getImageUrl(currentPage);
        if (!TextUtils.isEmpty(urls)) {
            // Starts from the bundle built by AccountProxy, then adds the image URL and view type
            // 1 for ServiceActivity.
            Bundle bundle = AccountProxy.getInstance().buildBundle();
            bundle.putString("img_url", urls);
            bundle.putInt(ServiceActivity.typeKey, 1);
            ServiceActivity.start(this, bundle);
        }
    }

    /**
     * 检查网络状态
     */
    private boolean checkNetwork() {
        // Shows the network toast and returns false when offline; the navigation methods ignore
        // this result at their start, so they still move through cached records.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast("当前网络不可用，请检查网络设置");
            return false;
        }
        return true;
    }

    private void showToast(String string) {
        if (toast == null) {
            toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
        }
        toast.setText(string);
        toast.show();
    }

    private void showPrevious() {
        // Only the toast matters here; navigation continues whether or not the network is up.
        checkNetwork();
        // If an earlier page is already loaded, just step back to it.
        if (currentPage > 0) {
            binding.viewPager.setCurrentItem(currentPage - 1);
            return;
        }
        if (currentFactor == null) {
            return;
        }
        // 首先获取当当之前的item是否存在
        CheckListFactor previous = ((CheckListCache) cacheController.getCache()).findPrevious(null, currentFactor, false);
        if (previous != null) {
            currentFactor = previous;
            // The prepended pages shift every index; page holds the count before the insert.
            int page = pagerAdapter.getCount();
            pagerAdapter.prependFactor(previous);
            // count - page is the number of pages added, k, and the index becomes k - 1, the last
            // new page just before the old first page. For example, 1 page plus 1 added gives 2 -
            // 1 = 1, decremented to 0.
            currentPage = pagerAdapter.getCount() - page;
            if (currentPage > 0) {
                currentPage--;
            }
            binding.viewPager.setCurrentItem(currentPage);
        } else {
            // The end message appears only when online; offline, this second check repeats the
            // network toast instead.
            if (checkNetwork()) {
                // 已经是第一张了
                showToast("已经是第一张了");
            }
        }
    }

    private void showNext() {
        checkNetwork();
        // If a later page is already loaded, just step forward to it.
        if (currentPage < pagerAdapter.getCount() - 1) {
            binding.viewPager.setCurrentItem(currentPage + 1);
            return;
        }

        if (currentFactor == null) {
            return;
        }
        CheckListFactor nextFactor = ((CheckListCache) cacheController.getCache()).findNext(null, currentFactor, false);
        if (nextFactor != null) {
            currentFactor = nextFactor;
            // Reaching here means currentPage is the last index, so after the append the first new
            // page is at currentPage + 1.
            int page = currentPage;
            pagerAdapter.appendFactor(nextFactor);
            currentPage = page + 1;
            binding.viewPager.setCurrentItem(currentPage);
        } else {
            if (checkNetwork()) {
                showToast("已经是最后一张了");
            }
        }
    }

    private void showDeleteDialog() {
        if (currentFactor == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.sellarel.mcloud.rafy.R.string.delete_checklist_title);
        builder.setMessage(getDeleteMessageRes());
        builder.setCancelable(true);
        builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the current page's image from the record through the controller with a
                // null third argument, then drops the page from the adapter.
                cacheController.removeImage(currentFactor, pagerAdapter.getImageUrl(currentPage), null);
                pagerAdapter.removeItem(currentPage);
                if (pagerAdapter.getCount() > 0) {
                    // If the deleted page was the last one, step back to the new last page; for
                    // example 3 pages, deleting index 2 leaves 2 pages and currentPage 1.
                    // Otherwise the same index now holds the following page, and its factor is
                    // read again.
                    if (currentPage >= pagerAdapter.getCount()) {
                        currentPage = pagerAdapter.getCount() - 1;
                        binding.viewPager.setCurrentItem(currentPage);
                    }
                    currentFactor = pagerAdapter.getFactor(currentPage);
                } else {
                    // 查找往后的记录
                    if (pagerAdapter.getCount() <= 0) {
                        currentPage = 0;
                        CheckListFactor nextFactor = ((CheckListCache) cacheController.getCache()).findNext(null, currentFactor, false);
                        if (nextFactor != null) {
                            currentFactor = nextFactor;
                            pagerAdapter.appendFactor(nextFactor);
                            binding.viewPager.setCurrentItem(currentPage);
                        }
                    }
                    // 查找往前的记录
                    if (pagerAdapter.getCount() <= 0) {
                        currentPage = 0;
                        CheckListFactor previous = ((CheckListCache) cacheController.getCache()).findPrevious(null, currentFactor, false);
                        if (previous != null) {
                            currentFactor = previous;
                            int page = pagerAdapter.getCount();
                            pagerAdapter.prependFactor(previous);
                            currentPage = pagerAdapter.getCount() - page;
                            if (currentPage > 0) {
                                currentPage--;
                            }
                            binding.viewPager.setCurrentItem(currentPage);
                        }
                    }
                    if (pagerAdapter.getCount() <= 0) {
                        finish();
                    }
                }
            }
        });

        builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * One message resource is used for every page type.
     */
    private int getDeleteMessageRes() {
        return com.sellarel.mcloud.rafy.R.string.delete_check_report_content;
    }

}
