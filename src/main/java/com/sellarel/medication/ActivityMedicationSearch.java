/*
 * The list first shows the account's recent searches, drawn with the view type given in the
 * Intent, and a keyword given in the Intent is searched at once. A search can come from the
 * button, the keyboard's search action, or a tap on a recent entry. Each one saves the keyword to
 * history, requests matches, and switches the adapter to the result view type. The showingResults
 * flag decides what a tap means: before results arrive it searches the tapped name, and afterwards
 * it opens the plan form, whose RESULT_OK is passed up.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.adapter.SearchMedicineAdapter;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.helper.MedicineSearchHistory;
import com.sellarel.medication.rx.MedicationSubscriber;

import java.io.Serializable;
import java.util.List;

/**
 * Searches medicines by name (/api/medicineSearch). Before a search it lists the recent searches,
 * and each search is added to them; a medicine picked from the results opens the plan form, and
 * a plan added there ends this screen with RESULT_OK.
 */
public class ActivityMedicationSearch extends BaseMedicationActivity implements View.OnClickListener,
        SearchMedicineAdapter.OnSearchItemClickListener {

    /**
     * View type for result rows; the listType from the Intent applies only until the first results
     * arrive.
     */
    private static final int TYPE_RESULT = 1001;
    private static final int REQUEST_ADD = 1010;

    private EditText keywordInput;
    private SearchMedicineAdapter adapter;
    /**
     * Reloaded from history after each save, so the next save works on the current list.
     */
    private List<SearchMedicineItem> recentSearches;
    private int listType;
    /**
     * Becomes true when the first results are shown and is never set back to false in this class.
     */
    private boolean showingResults;

    /**
     * keyword: searched at once when given; listType: the look of the first list (1000 the recent
     * searches).
     */
    public static void start(Activity activity, Account account, String keyword, int listType, int requestCode) {
        Intent starter = new Intent(activity, ActivityMedicationSearch.class);
        starter.putExtra("Account:current_account", (Serializable) account);
        starter.putExtra("keyword", keyword);
        starter.putExtra("list_type", listType);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void preLoadData(android.os.Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        userData = (Account) getIntent().getSerializableExtra("Account:current_account");
        // Defaults to 1000, the recent-searches look, when the extra is absent.
        listType = getIntent().getIntExtra("list_type", 1000);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_medication_search);
        keywordInput = (EditText) findViewById(R.id.et_search_keyword);
        findViewById(R.id.tv_search).setOnClickListener(this);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed, and search ignores a keyword that is empty after
                    // trimming.
                    search(keywordInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchMedicineAdapter(this, listType);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.add_medication);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        // History is loaded before any keyword search runs, so saveRecentSearch receives the
        // current list rather than null.
        recentSearches = MedicineSearchHistory.getRecentSearches(userData);
        adapter.setItems(recentSearches);
        String keyword = getIntent().getStringExtra("keyword");
        // A null or empty keyword leaves only the history on screen.
        if (!TextUtils.isEmpty(keyword)) {
            keywordInput.setText(keyword);
            search(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            search(keywordInput.getText().toString().trim());
        }
    }

    private void search(final String keyword) {
        // An empty keyword returns before anything is saved or requested.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The keyword is saved before the request is sent, so it stays in history even if the
        // request fails.
        MedicineSearchHistory.saveRecentSearch(userData, recentSearches, keyword);
        recentSearches = MedicineSearchHistory.getRecentSearches(userData);
        addSubscription(MedicationRequests.searchMedicine(userData.getAccessToken(), keyword)
                .subscribe(new MedicationSubscriber(this) {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber receives an Object, so searchMedicine has to emit a List
                        // of SearchMedicineItem for this cast to hold.
                        showResults((List<SearchMedicineItem>) o);
                    }

                    public void showResults(List<SearchMedicineItem> items) {
                        showingResults = true;
                        // The view type is switched before the items are set, so the new rows are
                        // drawn as results.
                        adapter.setViewType(TYPE_RESULT);
                        adapter.setItems(items);
                    }
                }));
    }

    @Override
    public void onItemClick(SearchMedicineItem item) {
        // Before any results are shown, the tapped item is a recent search, so its name is
        // searched again instead of being opened.
        if (showingResults) {
            ActivityMedicationAddDetail.start(this, item, userData, REQUEST_ADD);
        } else {
            keywordInput.setText(item.getName());
            search(item.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            // The plan form's Intent is passed up unchanged; any other request code or result
            // leaves the search open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
