/*
 * Builds the detail card for a service message: a share-link list, voice clips, an optional web
 * page, an image gallery, a state label and, for message type 17, a warning block (subtype 4) or a
 * report block (subtype 5). The adapters are made once in the constructor and refilled on each
 * bind; click listeners are set again in bind so they capture the current message. For subtype 5
 * the report's questions are fetched with RxJava, checked against their show-on conditions,
 * stripped of hidden items, grouped by rule and passed to the section adapter. Share-record links
 * open the measure-data activity in another package, and other links open a web view.
 */
package com.sellarel.subscribe.viewholder;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.questionnaire.QuestionnaireEditActivity;
import com.sellarel.questionnaire.model.NamedValue;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.controller.QuestionnaireService;
import com.sellarel.subscribe.LandscapeWebViewActivity;
import com.sellarel.subscribe.ServiceFaceActivity;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.adapter.CustomUrlAdapter;
import com.sellarel.subscribe.adapter.ReportCoreDataAdapter;
import com.sellarel.subscribe.adapter.ReportQuestionnaireAdapter;
import com.sellarel.subscribe.adapter.VoiceAdapter;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.KeyValue;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.SubscribeInfo.SubscribeItem;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.databinding.FollowUpReportBinding;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.subscribe.widget.VoicePlayHandler;
import com.sellarel.widget.ImageGallery;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import rx.functions.Func1;

public class ServiceDetailHolder extends DataBindingViewHolder<Message2, FollowUpReportBinding> {


    /**
     * Lists the message's share links; taps on its rows go to the listener added in the
     * constructor.
     */
    private CustomUrlAdapter itemAdapter;
    private Account account;
    /**
     * Gets the question groups once the asynchronous fetch for a report message finishes.
     */
    private ReportQuestionnaireAdapter sectionAdapter;
    private ReportCoreDataAdapter coreDataAdapter;
    private VoiceAdapter voiceAdapter;
    /**
     * Used for the face consultation lookup and stored on the service that is then opened.
     */
    private int consultId;

    public ServiceDetailHolder(View itemView, Account account, VoicePlayHandler handler, int consultId) {
        super(itemView);
        this.account = account;
        coreDataAdapter = new ReportCoreDataAdapter();
        sectionAdapter = new ReportQuestionnaireAdapter();
        //加下划线
        getBinding().reportName.getPaint().setFlags(getBinding().reportName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        itemAdapter = new CustomUrlAdapter();
        itemAdapter.addClickListeners(new com.sellarel.widget.recyclerview.listener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int index) {
                // The item is read from the adapter's current list when the tap happens, so it
                // matches what the row shows now.
                final SubscribeItem item = itemAdapter.getItems().get(index);
                String url = item.getUrl();

                // Share-record links skip the web view: the number after record_id= is parsed and
                // the measure-data page opens with an empty data type.
                if (isShareUrl(url)) {
                    int recordId = parseRecordId(url);
                    startMeasureData("", recordId);
                    return;
                }

                // Segment links open in the landscape web view and all others in the normal one;
                // any # in the title is removed before it is shown.
                if (TextUtils.equals("segment", item.getSubtype())) {
                    LandscapeWebViewActivity.launch(view.getContext(), account, new StatusMenu.StatusMenuBuilder()
                            .setUrl(item.getUrl()).setTitle(item.getTitle().replace("#", "")));
                } else {
                    WebViewActivity.start(view.getContext(), account, new StatusMenu.StatusMenuBuilder()
                            .setUrl(item.getUrl()).setTitle(item.getTitle().replace("#", "")));
                }
            }
        });
        voiceAdapter = new VoiceAdapter(itemView.getContext(), account, handler);
        this.consultId = consultId;
    }

    @Override
    public void bind(final Message2 model) {
        if (model == null) {
            return;
        }

        if (model.getUpTime() == null) {
            // A missing update time falls back to the creation time. This writes into the model
            // itself, so later binds of the same message see the fallback.
            model.setUpTime(model.getCreateTime());
        }

        getBinding().setItem(model);

        // Warning block: the data list becomes name and value lines with a newline between entries
        // and none after the last, so two entries give exactly two lines.
        if (model.getMsgType() == 17 && model.getSubType() == 4) {
            getBinding().includeWarnItem.setItem(model);
            getBinding().includeWarnItem.titleText.setText(String.format(Locale.CHINA, "", model.getAskTitle()));
            List<NamedValue> item = model.getDataList();
            StringBuilder builder = new StringBuilder();
            // The emptiness check sits in the loop condition, so an empty list leaves the builder,
            // and therefore the content text, empty.
            for (int i = 0; !CollectionUtil.isEmpty(item) && i < item.size(); i++) {
                NamedValue data = item.get(i);
                builder.append(data.getName()).append("").append(data.getValue());
                if (i != item.size() - 1) {
                    builder.append("\n");
                }
            }
            getBinding().includeWarnItem.contentText.setText(builder.toString());
            // Opens the questionnaire for the linked message with no tip list and the last flag
            // set to true.
            getBinding().includeWarnItem.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionnaireEditActivity.start(itemView.getContext(),
                            account.getAccessToken(), model.getAskType(),
                            model.getAskTitle(), model.getLinkedMessageId(), null, account, true);
                }
            });
        }

        // Report block: both inner lists are set up on every bind, with nested scrolling off so
        // they move with the card.
        if (model.getMsgType() == 17 && model.getSubType() == 5) {
            getBinding().includeReportItem.setItem(model);
            getBinding().includeReportItem.reportLink.getPaint().setAntiAlias(true);
            getBinding().includeReportItem.reportLink.getPaint().setUnderlineText(true);
            getBinding().includeReportItem.reportLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionnaireEditActivity.start(itemView.getContext(),
                            account.getAccessToken(), model.getAskType(),
                            model.getAskTitle(), model.getLinkedMessageId(), null, account, true);
                }
            });
            getBinding().includeReportItem.coreDataList.setNestedScrollingEnabled(false);
            getBinding().includeReportItem.coreDataList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // Checking the decoration count stops a recycled holder from adding another divider
            // each time it is bound.
            if (getBinding().includeReportItem.coreDataList.getItemDecorationCount() == 0) {
                getBinding().includeReportItem.coreDataList.addItemDecoration(new SimpleItemDecoration(itemView.getContext()));
            }
            getBinding().includeReportItem.coreDataList.setAdapter(coreDataAdapter);

            getBinding().includeReportItem.questionnaireList.setNestedScrollingEnabled(false);
            getBinding().includeReportItem.questionnaireList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            if (getBinding().includeReportItem.questionnaireList.getItemDecorationCount() == 0) {
                getBinding().includeReportItem.questionnaireList.addItemDecoration(new SimpleItemDecoration(itemView.getContext()));
            }
            getBinding().includeReportItem.questionnaireList.setAdapter(sectionAdapter);
            // Both branches set visibility, so a recycled holder never keeps the core data section
            // state of an earlier message.
            if (CollectionUtil.isEmpty(model.getCoreDataList())){
                getBinding().includeReportItem.coreDataLayout.setVisibility(View.GONE);
            } else {
                getBinding().includeReportItem.coreDataLayout.setVisibility(View.VISIBLE);
                coreDataAdapter.setItems(model.getCoreDataList());
            }
            // The fetch is asynchronous, so its result reaches sectionAdapter after bind has
            // returned. Only the access token, the ask type and the linked message id are passed.
            QuestionnaireService.fetchQuestionList(account.getAccessToken(), null,
                    model.getAskType(), null, "", null, model.getLinkedMessageId())
                    .filter(new Func1<List<QuestionItem>, Boolean>() {
                        @Override
                        public Boolean call(List<QuestionItem> questionItems) {
                            // An empty result stops the chain here, and the section adapter keeps
                            // the groups it already had.
                            return !CollectionUtil.isEmpty(questionItems);
                        }
                    }).map(new Func1<List<QuestionItem>, List<QuestionItem>>() {
                @Override
                public List<QuestionItem> call(List<QuestionItem> items) {
                    // Marks each question visible or hidden. A question with no showOn entries is
                    // visible. Otherwise it is visible when at least one showOn map is fully met:
                    // each key must name the profile id of a question in this list that meets the
                    // map's value. For example, showOn [{a: x}, {b: y}] is visible if question a
                    // meets x or question b meets y; a key that matches no question fails its map.
                    for (QuestionItem item : items) {
                        boolean visible = true;
                        if (item.showOn != null && !item.showOn.isEmpty()) {
                            visible = false;
                            for (Map<String, String> include : item.showOn) {
                                boolean valid = true;
                                for (Map.Entry<String, String> each : include.entrySet()) {
                                    boolean match = false;
                                    for (QuestionItem question : items) {
                                        if (TextUtils.equals(question.getProfileId(), each.getKey())) {
                                            // If several questions share the profile id, one
                                            // failing question fails the whole map, even if
                                            // another one matched.
                                            if (!question.matchesCondition(each.getValue())) {
                                                valid = false;
                                                break;
                                            }
                                            match = true;
                                        }
                                    }
                                    if (!match) {
                                        valid = false;
                                    }
                                }
                                if (valid) {
                                    visible = true;
                                    break;
                                }
                            }
                        }
                        // The next step removes every item whose isVisible() returns false.
                        item.visible = visible;
                    }
                    return items;
                }
            }).map(new Func1<List<QuestionItem>, List<QuestionItem>>() {
                @Override
                public List<QuestionItem> call(List<QuestionItem> questionItems) {
                    // Hidden items are removed in place through the iterator, because removing
                    // from the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    ListIterator<QuestionItem> it = questionItems.listIterator();
                    while (it.hasNext()) {
                        QuestionItem question = it.next();
                        if (!question.isVisible()) {
                            it.remove();
                        }
                    }
                    return questionItems;
                }
            }).map(new Func1<List<QuestionItem>, List<List<QuestionItem>>>() {
                @Override
                public List<List<QuestionItem>> call(List<QuestionItem> items) {
                    // Groups neighbouring questions with equal rule text, so equal rules that are
                    // not next to each other end up in separate groups. For example, rules A, A,
                    // B, A give [A, A], [B], [A]. An empty list gives no groups.
                    List<List<QuestionItem>> result = new ArrayList<>();
                    List<QuestionItem> group = new ArrayList<>();
                    String key = null;
                    for (int i = 0; i < items.size(); i++) {
                        QuestionItem currentQuestion = items.get(i);
                        String rule = currentQuestion.getRule();
                        if (i == 0){
                            group.add(currentQuestion);
                        } else {
                            // 上一个的rule 跟现在一样, 分为一组
                            if (rule.contentEquals(key)){
                                group.add(currentQuestion);
                            } else {
                                result.add(group);
                                group = new ArrayList<>();
                                group.add(currentQuestion);
                            }
                        }
                        // The open group is added after the last question, so the final group is
                        // not lost.
                        if (i == items.size() - 1){
                            result.add(group);
                        }
                        key = rule;
                    }
                    return result;
                }
            }).subscribe(new ResultDispatchSubscriber(itemView.getContext()) {
                @Override
                public void onNext(Object object) {
                    // The subscriber passes a plain Object, so this cast depends on the grouping
                    // step above producing a list of groups.
                    List<List<QuestionItem>> group = (List<List<QuestionItem>>) object;
                    sectionAdapter.setGroups(group);

                }
            });
        }

        // This adapter's list is also what the constructor's click listener reads.
        itemAdapter.setUrlList(model.shareData);
        getBinding().warnList.setAdapter(itemAdapter);
        getBinding().warnList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        getBinding().voiceList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        getBinding().voiceList.setAdapter(voiceAdapter);
        voiceAdapter.setVoices(model.getVoice());
        // Only types 2 and 10 with a non-empty URL load the embedded web view, and the account is
        // set before the URL is loaded.
        if (!TextUtils.isEmpty(model.getUrl()) && (model.getMsgType() == 2 || model.getMsgType() == 10)) {
            getBinding().webView.setAccount(account);
            getBinding().webView.loadUrl(model.getUrl());
        }

        getBinding().gallery.setOnImageClickListener(new ImageGallery.OnImageClickListener() {
            @Override
            public void onImageClick(ViewGroup parent, ImageView image, String url) {
                // Uses an implicit intent that is matched by action name. The image list is the
                // message's images string split on commas, so "a.jpg,b.jpg" gives two entries; the
                // tapped URL is passed separately.
                Intent intent = new Intent();
                intent.setAction("com.sellarel.mcloud.show_pic");
                intent.putExtra("url", url);
                intent.putStringArrayListExtra(
                        "img_url_list",
                        new ArrayList<String>(Arrays.asList(model.getImages()
                                .split(","))));
                intent.putExtra("del", "");
                image.getContext().startActivity(intent);
            }
        });

        // The countdown appears only for open type 8 messages with time left, and every other case
        // shows the state icon, text and colour. For example, type 8, not closed, with left time
        // 90 shows the formatted duration of 90.
        if (model.isClosed() || model.getMsgType() != 8
                || model.getLeftTime() <= 0) {
            getBinding().label.setBackgroundResource(model.getStateIcon());
            getBinding().label.setText(model.getStateText());
            getBinding().label.setTextColor(model.getStateColor());
        } else {
            getBinding().label.setText(Message2.formatDuration(model.getLeftTime()));
        }

        getBinding().warnPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subtype 2 opens the link URL in a web view, keyed by the question content. Any
                // other subtype, null included, opens the questionnaire for this message with its
                // tip list and closed flag.
                if (model.getSubType() != null && model.getSubType() == 2) {
                    KeyValue value = new KeyValue();
                    value.setKey(model.getQuestionContent());
                    value.setValue(model.getLinkUrl());
                    WebViewActivity.start(itemView.getContext(), account, value);
                } else {
                    QuestionnaireEditActivity.start(view.getContext(),
                            account.getAccessToken(),
                            model.getAskType(),
                            model.getAskTitle(),
                            model.getMessageId(),
                            model.getTipList(), account, model.isClosed());
                }
            }
        });

        getBinding().warnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the face consultation service for this consult id. It opens only when
                // the first returned entry has type face_consult and is permitted; otherwise a
                // toast says the service is not enabled.
                ServiceLauncher.getServiceMenu2(account.getAccessToken(), consultId, "face_consult", -1).subscribe(
                        new ProgressSubScribe(itemView.getContext()) {
                            @Override
                            public void onNext(Object result) {
                                super.onNext(result);
                                final List<ConsultService> list = (List<ConsultService>) result;
                                if (list != null && !list.isEmpty() && TextUtils.equals("face_consult", list.get(0).getType()) && list.get(0).isPermit()) {
                                    ConsultService service = list.get(0);
                                    // The consult id is stored on the service before it is passed
                                    // to ServiceFaceActivity.
                                    service.setLocalIndex(consultId);
                                    ServiceFaceActivity.start(itemView.getContext(), account, service);
                                } else {
                                    ToastUtil.show(getBinding().getRoot().getContext(), "该服务号未开通面诊服务");
                                }
                            }

                            @Override
                            public boolean isErrorHandled(int errCode) {
                                // Error 63100 adds a toast, but the return value still comes from
                                // the superclass, so the superclass decides whether the error
                                // counts as handled.
                                if (errCode == 63100) {
                                    ToastUtil.show(getBinding().getRoot().getContext(), "");
                                }
                                return super.isErrorHandled(errCode);
                            }
                        });
            }
        });

        //默认此状态下，不需要显示时间戳
        if (model.getMsgType() == 2
                || model.getMsgType() == 10
                || model.getMsgType() == 17
                || StringUtil.isBlank(model.getDisplayContent().toString())) {
            // Types 2, 10 and 17, or blank display content, hide the time; outside the type 17 tip
            // case below, this method never makes it visible.
            getBinding().reportTime.setVisibility(View.GONE);
        }

        if (model.getMsgType() == 17 && !TextUtils.isEmpty(model.getTip())) {
            // Type 17 messages with a tip reuse the time view to show that tip, which undoes the
            // hiding just above.
            getBinding().reportTime.setVisibility(View.VISIBLE);
            getBinding().reportTime.setText(model.getTip());
        }
    }

    public static void loadImage(final ImageView view, String url) {
        // Loads the URL into the given view with Glide, using the view's own context.
        Glide.with(view.getContext()).load(url).into(view);
    }

    private boolean isShareUrl(String url) {
        // A URL counts as a share-record link only when it is non-empty and contains the share
        // path followed by a record_id query.
        if (StringUtil.isEmpty(url))
            return false;

        return url.contains("/love/share_url?record_id=");
    }

    private int parseRecordId(String url) {
        // Called only after isShareUrl has passed, so the marker is present. Everything after
        // record_id= is taken, so ...record_id=123 gives 123; text that is not a plain integer,
        // such as 123&x=1, fails to parse and leaves -1.
        String temp = url.substring(url.indexOf("share_url?record_id=") + "share_url?record_id=".length());
        int recordId = -1;

        try {
            recordId = Integer.valueOf(temp);
        } catch (Exception e) {

        }

        return recordId;
    }

    /**
     * 跳转到测量数据页面
     */
    private void startMeasureData(String dataType, int recordId) {
        Intent measureDataIntent = new Intent();
        // Names the target activity explicitly by package and class, so it opens in that other
        // package; the data type and the record id travel as extras.
        measureDataIntent.setComponent(new ComponentName("com.sellarel.mcloud.rafy", "com.sellarel.cloud.datacenter.MeasureDataActivity"));
        measureDataIntent.putExtra("data_type", dataType);
        measureDataIntent.putExtra("data_record_id", recordId);
        getBinding().warnList.getContext().startActivity(measureDataIntent);

    }
}
