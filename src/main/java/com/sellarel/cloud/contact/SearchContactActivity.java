/*
 * Searches the contacts held in the ContactManager cache as the user types, and opens the detail
 * screen of a chosen result. SearchView text changes are debounced and then matched by
 * filterContacts on a background thread against a snapshot of the cache. The resulting list is set
 * on the adapter on the main thread, and the empty view is shown when nothing matches.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.cloud.contact.adapter.ContactSearchAdapter;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.databinding.ActivitySearchContactBinding;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 搜索联系人
 */
public class SearchContactActivity extends BaseActivity {

    ActivitySearchContactBinding binding;
    ContactPersonDao contactDao;
    private ContactSearchAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, SearchContactActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_search_contact);

        ContactManager contactManager = ContactManager.getInstance();
        // This is the same singleton controller's cache that ContactFragment uses, so results
        // reflect whatever that controller has loaded.
        contactDao = (ContactPersonDao) contactManager.getController().getCache();

        initTitleBar();
        initRecycler();
        initSearch();
    }

    private void initTitleBar() {
        binding.titleBar.actionbarTitle.setText("\u641c\u7d22\u8054\u7cfb\u4eba");
        binding.titleBar.actionbarLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        binding.titleBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecycler() {
        adapter = new ContactSearchAdapter(com.sellarel.mcloud.rafy.R.layout.item_search_contact);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addItemDecoration(new SimpleItemDecoration(this));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes the adapter's current data list, which each search result
                // replaces. The activity finishes after opening the detail, so going back skips
                // the search screen.
                ContactPerson contactPerson = adapter.getData().get(position);
                ActivityViewFriendDetail.start(SearchContactActivity.this, contactPerson);
                finish();
            }
        });
    }

    private void initSearch() {
        // SearchView events are subscribed on the main thread, then debounce and filtering run on
        // the io scheduler. debounce waits for 200 ms of quiet, so quickly typing a, ab, abc
        // filters only abc. Results return to the main thread before the adapter is touched.
        com.jakewharton.rxbinding.widget.RxSearchView.queryTextChangeEvents(binding.searchView)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(rx.schedulers.Schedulers.io())
                .debounce(200L, TimeUnit.MILLISECONDS)
                .map(new rx.functions.Func1<com.jakewharton.rxbinding.widget.SearchViewQueryTextEvent, Object>() {
                    @Override
                    public Object call(com.jakewharton.rxbinding.widget.SearchViewQueryTextEvent queryTextEvent) {
                        final String keyWord = queryTextEvent.queryText().toString();
                        // Filtering runs over the list that snapshot() returns, not over the live
                        // cache.
                        List<ContactPerson> snapshot = contactDao.snapshot();
                        return filterContacts(keyWord, snapshot);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object searchResult) {
                        showResult((List<ContactPerson>) searchResult);
                    }

                    public void showResult(List<ContactPerson> searchResult) {
                        super.onNext(searchResult);
                        adapter.setData(searchResult);

                        // A null or empty result shows the empty view and hides nothing else.
                        if (searchResult != null && !searchResult.isEmpty()) {
                            binding.emptyView.setVisibility(View.GONE);
                        } else {
                            binding.emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the Rx stream, so later query changes are no longer
                        // filtered.
                        super.onError(e);
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Case-insensitive substring match in the default locale. Fields are tried in the order phone,
     * ID card, nickname, remark, email, and the else-if chain adds a contact at most once even
     * when several fields match. Empty or null fields become null and are skipped. Example: the
     * filter Li becomes li, and a contact with nickname Alice lowercases to alice, which contains
     * li, so it is added. An empty filter matches every contact with at least one non-empty field.
     */
    private List<ContactPerson> filterContacts(String filter, List<ContactPerson> contactPeople) {
        List<ContactPerson> result = new ArrayList<>();
        String filterToLowerCase = filter.toLowerCase(Locale.getDefault());

        for (ContactPerson contactPerson : contactPeople) {
            String phone = TextUtils.isEmpty(contactPerson.getPhone()) ? null : contactPerson.getPhone().toLowerCase(Locale.getDefault());
            String idCard = TextUtils.isEmpty(contactPerson.getIDCard()) ? null : contactPerson.getIDCard().toLowerCase(Locale.getDefault());
            String nickname = TextUtils.isEmpty(contactPerson.getNickname()) ? null : contactPerson.getNickname().toLowerCase(Locale.getDefault());
            String remark = TextUtils.isEmpty(contactPerson.getRemark()) ? null : contactPerson.getRemark().toLowerCase(Locale.getDefault());
            String email = TextUtils.isEmpty(contactPerson.getEmail()) ? null : contactPerson.getEmail().toLowerCase(Locale.getDefault());

            if (phone != null && phone.contains(filterToLowerCase)) {
                result.add(contactPerson);
            } else if (idCard != null && idCard.contains(filterToLowerCase)) {
                result.add(contactPerson);
            } else if (nickname != null && nickname.contains(filterToLowerCase)) {
                result.add(contactPerson);
            } else if (remark != null && remark.contains(filterToLowerCase)) {
                result.add(contactPerson);
            } else if (email != null && email.contains(filterToLowerCase)) {
                result.add(contactPerson);
            }
        }
        return result;
    }
}
