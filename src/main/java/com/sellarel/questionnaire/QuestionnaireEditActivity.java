/*
 * Shows a questionnaire for the current account, lets the user answer it, and posts the answers to
 * the service. The questions either come with the launching intent or are fetched, and fetched
 * questions are filled from a locally cached draft before display. A QuestionnaireItemList holds
 * the items and the rules built from them. The adapter shows the rules, while validation and draft
 * saving walk the items. A layout listener tracks the soft keyboard, so a submit tap first closes
 * it. Read-only launches hide submit and answer short taps with a closed-questionnaire dialog.
 */
package com.sellarel.questionnaire;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellarel.event.QuestionnaireSavedEvent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.mcloud.util.AccountHelper;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.QuestionnaireEditBinding;
import com.sellarel.questionnaire.adapter2.QuestionnaireAdapter;
import com.sellarel.questionnaire.adapter2.TipAdapter;
import com.sellarel.questionnaire.controller.QuestionnaireItemList;
import com.sellarel.questionnaire.controller.QuestionnaireService;
import com.sellarel.questionnaire.model.QuestionInfo;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.ScoreResult;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.util.ClosedQuestionnaireDialog;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;

import rx.Observable;
import rx.functions.Func1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查
 */
public class QuestionnaireEditActivity extends BaseActivity {

    /**
     * Launches with a ready list of items under "data", so onCreate builds the rules straight away
     * instead of fetching. The user id goes under the key that onCreate reads back into sourceId.
     */
    public static void start(Context context, String accountToken, String userId, String type, String title, List<QuestionItem> data, Account account) {
        Intent intent = new Intent(context, QuestionnaireEditActivity.class);
        intent.putExtra("", userId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("token", accountToken);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    /**
     * Launches without items, so onCreate fetches them through loadQuestions. archiveId travels as
     * "message_id" and becomes the cache key and the submit id. The tips list is handed to
     * TipAdapter.
     */
    public static void start(Context context, String accountToken, String type, String title, Integer archiveId, List<QuestionInfo> tips, Account account) {
        Intent intent = new Intent(context, QuestionnaireEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("token", accountToken);
        intent.putExtra("message_id", archiveId);
        intent.putExtra("tips", (Serializable) tips);
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    /**
     * Same as the previous overload plus "read_only". When it is true, onCreate clears the tips,
     * hides the submit button and intercepts short taps on the list.
     */
    public static void start(Context context, String accountToken, String type, String title, Integer archiveId, List<QuestionInfo> tips, Account account, boolean readonly) {
        Intent intent = new Intent(context, QuestionnaireEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("token", accountToken);
        intent.putExtra("message_id", archiveId);
        intent.putExtra("tips", (Serializable) tips);
        intent.putExtra(Account.TAG, (Serializable) account);
        intent.putExtra("read_only", readonly);
        context.startActivity(intent);
    }

    /**
     * Fragment variant using startActivityForResult. A successful submit calls
     * setResult(RESULT_OK), which reaches the fragment under requestCode.
     */
    public static void start(Fragment fragment, String accountToken, String userId, String type, String title, List<QuestionItem> data, int requestCode, Account account) {
        Intent intent = new Intent(fragment.getContext(), QuestionnaireEditActivity.class);
        intent.putExtra("", userId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("token", accountToken);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra(Account.TAG, (Serializable) account);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Shown by tipsAdapter. It is emptied in read-only mode before being handed over.
     */
    private List<QuestionInfo> tips;

    private String title;

    private String questionType;

    private String token;

    /**
     * 问卷思维id（替代questionType）
     */
    private Integer messageId = -1;

    /**
     * Passed unchanged to both fetchQuestionList and fetchQuestionDetail.
     */
    private String sourceId;

    QuestionnaireEditBinding binding;

    QuestionnaireAdapter questionnaireAdapter;
    TipAdapter tipsAdapter;

    /**
     * Owns the QuestionItem list and the rules derived from it. Positions in getItems and getRules
     * differ, which scrollToQuestion translates between.
     */
    QuestionnaireItemList questionManager;

    private Account account;

    private AccountHelper accountSession;

    InputMethodManager inputMethodManager;

    /**
     * Written only by the global layout listener in setupListeners. While true, submit just hides
     * the keyboard.
     */
    boolean keyboardVisible = false;

    private boolean answersChanged = false;

    /**
     * 只读取问卷
     */
    private boolean readOnly;

    /**
     * One-shot request consumed by ScrollRestoreListener on the next scroll event, together with
     * scrollPosition.
     */
    private boolean scrollPending = false;

    private int scrollPosition = 0;

    private ScrollRestoreListener scrollListener = new ScrollRestoreListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        List<QuestionItem> data = new ArrayList<>();
        //获取bundle extra parameters
        Intent params = getIntent();
        if (params != null) {
            sourceId = params.getStringExtra("");
            questionType = params.getStringExtra("type");
            title = params.getStringExtra("title");
            token = params.getStringExtra("token");
            account = (Account) params.getSerializableExtra(Account.TAG);
            data = (List<QuestionItem>) params.getSerializableExtra("data");
            // Defaults to -1 when absent, which every later check treats as no id.
            messageId = params.getIntExtra("message_id", -1);
            tips = (List<QuestionInfo>) params.getSerializableExtra("tips");

            readOnly = params.getBooleanExtra("read_only", false);

        }

        // Both values are needed to fetch or submit. Finishing here, before any adapter exists,
        // makes the onStop draft save return early.
        if (TextUtils.isEmpty(questionType) || TextUtils.isEmpty(token)) {
            finish();
            return;
        }

        accountSession = new AccountHelper(account);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_questionnaire_edit);

        if (!TextUtils.isEmpty(title)) {
            binding.titleBar.titleText.setText(title);
        }

        // Picks a built-in hint by questionnaire type. loadTips can later replace this text with
        // server-provided tips.
        if (!readOnly) {
            if ("_follow_kidney".contentEquals(questionType)) {
                binding.tipsText.setText("为了更好的指导您的健康，请认真填写此表，否则医生无法进行指导");
                binding.tipsText.setVisibility(View.VISIBLE);
            } else if ("_follow_measure".contentEquals(questionType)) {
                binding.tipsText.setText("为了更好指导您的疾病管理，需要你填写如下信息，请根据近期的测量数据如实填写");
                binding.tipsText.setVisibility(View.VISIBLE);
            } else {
                binding.tipsText.setVisibility(View.GONE);
            }
        } else {
            binding.tipsText.setVisibility(View.GONE);
        }

        binding.titleBar.leftButton.setImageResource(R.drawable.public_ic_back);
        binding.titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE keeps the button's space in the title bar. In the preloaded-data path the
        // button is later given a click listener but stays invisible.
        if (readOnly) {
            if (tips != null) {
                tips.clear();
            }
            binding.titleBar.rightTextButton.setVisibility(View.INVISIBLE);
        }

        binding.questionList.setLayoutManager(new LinearLayoutManager(this));
        // Links the indicator to the question list's scrolling.
        binding.listIndicator.attachToRecyclerView(binding.questionList);

        tipsAdapter = new TipAdapter();
        binding.tipsList.setLayoutManager(new LinearLayoutManager(this));
        binding.tipsList.setAdapter(tipsAdapter);
        tipsAdapter.setTips(tips);

        questionManager = new QuestionnaireItemList();

        // No items in the intent means an asynchronous fetch, where the submit button is wired in
        // handleQuestions. Otherwise the rules and adapter are built synchronously here.
        if (data == null) {

            loadQuestions();

        } else {
            View.OnClickListener submitClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick();
                }
            };
            binding.titleBar.rightTextButton.setText("提交");
            binding.titleBar.rightTextButton.setOnClickListener(submitClickListener);
            questionManager.buildRules(data);
            initQuestionnaireAdapter();
        }

        // Runs in both paths, independently of the question fetch.
        loadTips();

        setupListeners();
    }

    /**
     * Every answer change goes through tryRefresh, so answers that show or hide other questions
     * take effect. resolveVisibility runs before setAdapter so the first layout already shows the
     * right set.
     */
    private void initQuestionnaireAdapter() {
        questionnaireAdapter = new QuestionnaireAdapter(this, questionManager.getRules(), new QuestionnaireChangeListener() {
            @Override
            public void onValueChanged() {
                tryRefresh();
            }
        });

        questionnaireAdapter.resolveVisibility();

        binding.questionList.setAdapter(questionnaireAdapter);
        questionnaireAdapter.setReadOnly(readOnly);
        questionnaireAdapter.setAccount(account);

        //linearlayout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Replaces the layout manager set in onCreate with a new vertical one.
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        binding.questionList.setLayoutManager(layoutManager);
    }

    /**
     * notifyDataSetChanged is refused while a row is being bound or RecyclerView is computing
     * layout, because RecyclerView throws if notified then. A refused refresh returns false and is
     * not retried by the listener.
     */
    private boolean tryRefresh() {
        if (questionnaireAdapter.isBinding() || binding.questionList.isComputingLayout()) {
            return false;
        }
        questionnaireAdapter.resolveVisibility();
        questionnaireAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so item views that started another activity can receive them. It relies
        // on the adapter already existing.
        questionnaireAdapter.onActivityResult(requestCode, resultCode, data);
    }

    private void setupListeners() {
        //监听点击
        if (readOnly) {
            // Read-only mode only: the interceptor always returns false, so touches still reach
            // the list and its rows, and it merely adds the dialog on short taps.
            binding.questionList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                private long downTime = System.currentTimeMillis();
                private float downX, downY;

                // 拦截触摸：短按时提示问卷已关闭
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();
                            downX = e.getX();
                            downY = e.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            long elapsed = System.currentTimeMillis() - downTime;
                            float distance = distanceSquared(downX, downY, e.getX(), e.getY());
                            // A tap means under 250 ms and less than 20 px of movement, compared
                            // as a squared distance against 400. Example: moving 12 by 15 px gives
                            // 144+225=369, so the dialog shows; 15 by 15 gives 450, so it does
                            // not.
                            if (elapsed < 250 && distance < 400) {
                                ClosedQuestionnaireDialog.show(QuestionnaireEditActivity.this);
                            }
                            break;
                    }
                    return false;
                }

                // Returns the squared distance so no square root is needed. The threshold is
                // squared to match.
                private float distanceSquared(float x1, float y1, float x2, float y2) {
                    float x = x1 - x2;
                    float y = y1 - y2;
                    return x * x + y * y;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }

        binding.questionList.addOnScrollListener(scrollListener);

        // Infers the soft keyboard from changes in the visible window height.
        binding.getRoot().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    int previousHeight = 0;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        binding.getRoot().getWindowVisibleDisplayFrame(r);
                        int height = r.height();
                        // The first layout only records a baseline height.
                        if (previousHeight == 0) {
                            previousHeight = height;
                            return;
                        }

                        if (previousHeight == height) {
                            return;
                        }

                        // Only jumps above 200 px count. Smaller changes leave previousHeight as
                        // it was, so later comparisons are still against the last accepted height.
                        // Example: 1800 to 1000 px marks the keyboard visible; back to 1800 marks
                        // it hidden.
                        if (previousHeight - height > 200) {
                            keyboardVisible = true;
                            previousHeight = height;
                        } else if (height - previousHeight > 200) {
                            keyboardVisible = false;
                            previousHeight = height;
                            // Moving focus to the root takes it off the edit field once the
                            // keyboard has closed.
                            binding.getRoot().requestFocus();
                        }
                    }
                });//end addOnGlobalListener
    }

    /**
     * Tip text is fetched by questionType only. A non-empty result overwrites whatever hint
     * onCreate put in tipsText; an empty one leaves it.
     */
    private void loadTips() {
        addSubscription(QuestionnaireService.fetchQuestionInfo(questionType).
                subscribe(new ResultDispatchSubscriber<QuestionInfo>(this) {
                    @Override
                    public void onNext(QuestionInfo o) {
                        showTips(o);
                    }

                    public void showTips(QuestionInfo o) {

                        if (!StringUtil.isEmpty(o.getTips())) {

                            binding.tipsText.setText(o.getTips());
                            binding.tipsText.setVisibility(View.VISIBLE);

                        }
                    }
                }));
    }

    /**
     * The fetched list passes through mergeWithCache on the way, so answers from a saved draft are
     * filled in before rules are built on the main thread.
     */
    private void loadQuestions() {
        addSubscription(QuestionnaireService.fetchQuestionList(token, sourceId, questionType, null, "", null, messageId).
                flatMap(new Func1<List<QuestionItem>, Observable<List<QuestionItem>>>() {
                    @Override
                    public Observable<List<QuestionItem>> call(List<QuestionItem> questions) {
                        return mergeWithCache(questions);
                    }
                }).subscribe(new ResultDispatchSubscriber<List<QuestionItem>>(this) {
                    @Override
                    public void onNext(List<QuestionItem> o) {
                        handleQuestions(o);
                    }

                    public void handleQuestions(List<QuestionItem> o) {
                        questionManager.buildRules(o);
                        initQuestionnaireAdapter();
                        // The adapter is built even for an empty list, but the activity then
                        // finishes.
                        if (o.isEmpty()) {
                            ToastUtil.show(QuestionnaireEditActivity.this, "");
                            finish();
                        } else {
                            binding.titleBar.rightTextButton.setText("提交");
                            binding.titleBar.rightTextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSubmitClick();
                                }
                            });
                            // The button is wired in both modes but only shown when editing is
                            // allowed.
                            binding.titleBar.rightTextButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                        }
                    }
                })
        );
    }

    /**
     * Unless a step fails, this emits the same list object it received. Any filter that drops the
     * value ends in defaultIfEmpty, which passes the list through unchanged; otherwise the list
     * has been filled in place. Drafts are skipped in read-only mode and for empty lists.
     */
    private Observable<List<QuestionItem>> mergeWithCache(final List<QuestionItem> questions) {
        return Observable.just(questions)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .filter(new Func1<List<QuestionItem>, Boolean>() {
                    @Override
                    public Boolean call(List<QuestionItem> o) {
                        return !CollectionUtil.isEmpty(o) && !readOnly;
                    }
                })
                .filter(new Func1<List<QuestionItem>, Boolean>() {
                    @Override
                    public Boolean call(List<QuestionItem> o) {
                        // onCreate has already ensured questionType is non-empty, so this passes
                        // for any activity that got this far.
                        return messageId != -1 || questionType != null;
                    }
                })
                .map(new Func1<List<QuestionItem>, String>() {
                    @Override
                    public String call(List<QuestionItem> o) {
                        // Same key rule as saveDraftToCache, so reads and writes meet. Example:
                        // messageId 12 gives "12"; -1 gives the type string.
                        return messageId != -1 ? messageId.toString() : questionType;
                    }
                })
                .flatMap(new Func1<String, Observable<CacheData>>() {
                    @Override
                    public Observable<CacheData> call(String s) {
                        return CacheDataStore.find(account.getId(), "questionnaire_cache", s);
                    }
                })
                .filter(new Func1<CacheData, Boolean>() {
                    @Override
                    public Boolean call(CacheData cacheData) {
                        return cacheData != null;
                    }
                })
                .map(new Func1<CacheData, List<QuestionItem>>() {
                    @Override
                    public List<QuestionItem> call(CacheData cacheData) {
                        // The cached record holds the item list as a JSON string, parsed back here
                        // with Gson.
                        return new Gson().fromJson(cacheData.getString(), new TypeToken<List<QuestionItem>>() {
                        }.getType());
                    }
                })
                .filter(new Func1<List<QuestionItem>, Boolean>() {
                    @Override
                    public Boolean call(List<QuestionItem> questions) {
                        return !CollectionUtil.isEmpty(questions);
                    }
                })
                .map(new Func1<List<QuestionItem>, Boolean>() {
                    @Override
                    public Boolean call(List<QuestionItem> cached) {
                        // 匹配选项后赋值
                        if (cached.size() != questions.size()) {
                            return false;
                        }
                        boolean modified = false;

                        for (int i = 0, len = questions.size(); i < len; i++) {
                            QuestionItem current = questions.get(i);
                            QuestionItem cachedItem = cached.get(i);

                            String v1 = current.getValue();
                            String v2 = cachedItem.getValue();

                            // Server answers win: only answers blank on the server are filled, and
                            // only from non-empty draft values. Example: server values "" and "A"
                            // with draft "B" and "C" give "B" and "A", with modified true.
                            if (StringUtil.isBlank(v1) && !TextUtils.isEmpty(v2)) {
                                current.setValue(v2);
                                modified = true;
                            }
                        }

                        return modified;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, List<QuestionItem>>() {
                    @Override
                    public List<QuestionItem> call(Boolean modified) {
                        // When draft answers were restored, tipsText is restyled as a notice and
                        // shown, replacing any hint text it had.
                        if (modified) {
                            binding.tipsText.setText(R.string.activity_questionnaire_edit_questionnaire_was_changed);
                            int padding = DensityUtil.dpToPxInt(QuestionnaireEditActivity.this, 16);
                            binding.tipsText.setPadding(padding, padding, padding, padding);
                            binding.tipsText.setBackgroundColor(getResources().getColor(R.color.color_fff1d2));

                            if (binding.tipsText.getVisibility() != View.VISIBLE) {
                                binding.tipsText.setVisibility(View.VISIBLE);
                            }
                        }

                        answersChanged = modified;

                        return questions;
                    }
                })
                .defaultIfEmpty(questions);
    }

    /**
     * Saves the draft on every stop, including a stop caused by finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveDraftToCache();
    }

    /**
     * 缓存草稿
     */
    private void saveDraftToCache() {
        // Nothing is cached before the adapter exists or when it has no questions.
        if (questionnaireAdapter == null || CollectionUtil.isEmpty(questionnaireAdapter.getQuestions())) {
            return;
        }

        if (messageId == -1 && questionType == null) {
            return;
        }

        final String subType = messageId != -1 ? messageId.toString() : questionType;

        // Run before writing so every empty value is stored as "".
        rx.functions.Action0 initializeValue = new rx.functions.Action0() {
            @Override
            public void call() {
                List<QuestionItem> questions = questionManager.getItems();
                if (!CollectionUtil.isEmpty(questions)) {
                    for (QuestionItem item : questions) {
                        if (StringUtil.isEmpty(item.getValue())) {
                            item.setValue("");
                        }
                    }
                }
            }
        };

        // Writes a fresh record keyed by account id, the "questionnaire_cache" type and the
        // sub-type. mergeWithCache reads the same key.
        rx.functions.Action0 doCache = new rx.functions.Action0() {
            @Override
            public void call() {
                CacheData cacheData = new CacheData();
                cacheData.setSyncId(account.getId());
                cacheData.setType("questionnaire_cache");
                cacheData.setSubType(subType);
                cacheData.save(questionManager.getItems());
                CacheDataStore.save(cacheData).subscribe();
            }
        };

        // 删除旧的缓存
        CacheDataStore.find(account.getId(), "questionnaire_cache", subType).
                subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.schedulers.Schedulers.io())
                .filter(new Func1<CacheData, Boolean>() {
                    @Override
                    public Boolean call(CacheData cacheData) {
                        return cacheData != null;
                    }
                })
                .flatMap(new Func1<CacheData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(CacheData cacheData) {
                        return CacheDataStore.delete(account.getId(), "questionnaire_cache", subType);
                    }
                })
                .doOnCompleted(initializeValue)
                .doOnCompleted(doCache)
                .subscribe();
    }

    /**
     * 提交按钮点击处理
     */
    public void onSubmitClick() {
        // With the keyboard up, the first tap only hides it; a second tap validates.
        if (keyboardVisible) {

            inputMethodManager.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);

        } else {
            validateAndConfirm();
        }
    }

    /**
     * 检查数据并弹出确认框
     */
    private void validateAndConfirm() {
        // Repeats the keyboard check, so a direct call behaves like a button tap.
        if (keyboardVisible) {
            inputMethodManager.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
            return;
        }

        boolean blank = false;
        QuestionItem firstBlankItem = null;

        JSONObject answers = new JSONObject();
        List<QuestionItem> items = questionManager.getItems();
        // Walks items in order, skipping hidden ones, and stops at the first incomplete item.
        for (QuestionItem item : items) {
            if (!item.visible) {
                continue;
            }

            // Required items must be non-blank. An optional item of type 9 with a value that is
            // not editable also counts as incomplete.
            if (item.isRequired() ? StringUtil.isBlank(item.getValue()) : (item.getType() == 9 && !StringUtil.isBlank(item.getValue()) && !item.isEditable())) {
                blank = true;
                firstBlankItem = item;
                break;
            }
            try {
                // Type 8 and 9 values are JSON object strings, nested as objects under profileId.
                // If blank they become "". Other types are stored as plain strings.
                if (item.getType() == 8 || item.getType() == 9) {
                    if ((item.getType() == 9 && !StringUtil.isBlank(item.getValue()))
                            || (item.getType() == 8 && !StringUtil.isBlank(item.getValue()))) {
                        JSONObject jsonObject = new JSONObject(item.getValue());
                        answers.put(item.profileId, jsonObject);
                    } else {
                        answers.put(item.profileId, "");
                    }
                } else {
                    answers.put(item.profileId, item.getValue());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                answers = null;
                blank = true;
                firstBlankItem = item;
                break;
            }
        }

        if (blank) {
            ToastUtil.show(this, "您还有未完成的题目");
            // The item index is converted to an adapter position inside scrollToQuestion. If the
            // row is not laid out yet, one retry runs 600 ms later.
            final int position = questionManager.getItems().indexOf(firstBlankItem);
            if (!scrollToQuestion(position)) {
                binding.tipsText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToQuestion(position);
                    }
                }, 600);
            }
        } else {
            // Submission happens only after the user confirms; cancel leaves everything as it was.
            final JSONObject finalAnswers = answers;
            new AlertDialog.Builder(this)
                    .setMessage("本问卷一经保存，您将不可修改，仅医生可编辑，是否确认保存")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            submitAnswers(finalAnswers);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
    }

    /**
     * 提交问卷业务
     *
     * @param answers
     */
    private void submitAnswers(JSONObject answers) {
        // A null answers object means nothing is sent.
        if (answers != null) {

            // got answers
            String answersStr = answers.toString();
            FrameworkLog.logVerbose("questionaire", "type=" + questionType + ",params =" + answersStr);
            // send answers to server.
            addSubscription(QuestionnaireService.fetchQuestionDetail(token, sourceId, questionType, null, messageId > 0 ? messageId : null, answersStr, "", null).
                    subscribe(new ProgressSubScribe<ScoreResult>(this, "") {
                        @Override
                        public void onNext(ScoreResult result) {
                            // A blank score or the text "false" means there is no score to show,
                            // so the activity finishes at once with RESULT_OK and a
                            // QuestionnaireSavedEvent. Otherwise the score text is shown, and the
                            // same steps run when the user taps OK.
                            if (StringUtil.isBlank(result.getScore()) || result.getScore().contentEquals("false")) {
                                setResult(RESULT_OK);
                                EventBus.getDefault().post(new QuestionnaireSavedEvent());
                                QuestionnaireEditActivity.this.finish();
                            } else {
                                AlertDialog dialog = new AlertDialog.Builder(QuestionnaireEditActivity.this)
                                        .setMessage(result.getScore())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int i) {
                                                setResult(RESULT_OK);
                                                dlg.dismiss();
                                                EventBus.getDefault().post(new QuestionnaireSavedEvent());
                                                QuestionnaireEditActivity.this.finish();
                                            }
                                        }).create();
                                // An outside touch cannot close the score dialog.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        }
                    })
            );
        }
    }

    /**
     * 滑到指定题，并获得焦点
     *
     * @param position
     * @return 是否已经可操作，false - 需要继续等待
     */
    private boolean scrollToQuestion(int position) {
        // Maps an item index to its rule, and that rule's index in getRules is the adapter
        // position. After scrollToPosition the view holder can still be null until the next
        // layout, so false asks the caller to wait and retry.
        BaseQuestion question = questionManager.findRule(position);
        int viewId = questionManager.getRules().indexOf(question);
        binding.questionList.scrollToPosition(viewId);
        QuestionnaireItemView itemView = (QuestionnaireItemView) binding.questionList.findViewHolderForAdapterPosition(viewId);
        if (itemView != null) {
            itemView.setHighlighted(true);
            return true;
        }
        return false;
    }

    /**
     * When scrollPending is set, it aligns the row at scrollPosition with the top of the list
     * after the next scroll.
     */
    class ScrollRestoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollPending) {
                // 用完就置false
                scrollPending = false;

                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.questionList.getLayoutManager();

                // Converts the adapter position to a child index. Example: scrollPosition 7 with
                // first visible 5 gives child 2, and a top of 340 px scrolls the list by 340.
                // Positions that are not on screen are skipped.
                int index = scrollPosition - layoutManager.findFirstVisibleItemPosition();
                if (index >= 0 && index < binding.questionList.getChildCount()) {
                    View view = binding.questionList.getChildAt(index);
                    int offsetY = view.getTop();
                    binding.questionList.scrollBy(0, offsetY);
                }
            }
        }
    }

}
