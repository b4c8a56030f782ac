/*
 * Fragment that shows further articles in a CloudWebView, with a back button and a close button in
 * its own action bar. The view is inflated once and reused, and the account from the arguments is
 * set on the web view at creation. The URL under key_more_url is loaded in onActivityCreated,
 * after onCreateView has bound the web view. Back steps through web history before closing the
 * host activity.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.cloud.widget.CloudWebView;

/**
 * [查看更多文章]
 */
public class CommonResultDetailMoreArticleFragment extends BaseFragment implements View.OnClickListener {

    private CloudWebView webView;
    private View rootView;
    private MoreArticlesActivity articlesActivity;
    public static final String TAG = "CommonResultDetailMoreArticleFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MoreArticlesActivity; any other activity makes this cast throw.
        articlesActivity = (MoreArticlesActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping rootView across view recreation means the layout is inflated only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.medicine_detail_fragment, container, false);
        }
        onVisible();

        webView = (CloudWebView) rootView.findViewById(R.id.wv_mdf_medicine_detail);
        Account mAccount = (Account) getArguments().getSerializable("Account:current_account");
        webView.setAccount(mAccount);

        /*
         * 再次 onCreateView 时，重新设置视图
         */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view may have only one parent, so a reused root is detached from its previous
        // container before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onVisible() {

        ImageButton actionbar_left = (ImageButton) rootView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionbar_left.setVisibility(View.VISIBLE);
        actionbar_left.setBackgroundResource(R.drawable.public_ic_back);
        actionbar_left.setOnClickListener(this);
        TextView actionbar_title = (TextView) rootView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        actionbar_title.setText(R.string.result_detail_more_articles);
        ImageButton actionbar_right = (ImageButton) rootView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionbar_right.setVisibility(View.VISIBLE);
        actionbar_right.setOnClickListener(this);
        actionbar_right.setImageResource(R.drawable.personalinformationview_ic_cancel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMoreUrl();

    }

    /**
     * 获取更多文章地址并加载
     */
    private void loadMoreUrl() {
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        // Without the key nothing is loaded; after loading, the web view's account is replaced by
        // the current one from AccountProxy, overriding the one passed in the arguments.
        if (arg.containsKey("key_more_url")) {
            String url = arg.getString("key_more_url");
            webView.loadUrl(url);
            webView.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            // Back first walks the web view's history and finishes the activity only when no
            // earlier page remains; the right button closes at once.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

}
