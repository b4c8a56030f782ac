/*
 * Renders a questionnaire as one row per question, plus a save footer when not read-only.
 * getItemViewType packs each question's type, a long-text flag and its style into one int;
 * onCreateViewHolder unpacks it to pick a layout and holder class, and onBindViewHolder hands the
 * question to that holder. resolveVisibility computes each question's visible flag from its showOn
 * conditions, then sets title rows from the questions under them. Image picks return through
 * onActivityResult to the image holder that last reported a change. Account and read-only state
 * are applied to holders when they are created, so they should be set before rows appear.
 */
package com.sellarel.questionnaire.adapter2;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.profile.R;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.adapter.SaveButtonHolder;
import com.sellarel.questionnaire.adapter.editor.ActionHolder;
import com.sellarel.questionnaire.adapter.editor.BaseEditorHolder;
import com.sellarel.questionnaire.adapter.editor.CompactEditorHolder;
import com.sellarel.questionnaire.adapter.editor.EditorHolder;
import com.sellarel.questionnaire.adapter.editor.InlineTextHolder;
import com.sellarel.questionnaire.adapter.editor.LimitedInputHolder;
import com.sellarel.questionnaire.adapter.editor.RangeEditorHolder;
import com.sellarel.questionnaire.adapter.editor.TextEditorHolder;
import com.sellarel.questionnaire.adapter.editor.TextQuestionHolder;
import com.sellarel.questionnaire.holder.choice.AddressQuestionHolder;
import com.sellarel.questionnaire.holder.choice.ChoiceQuestionHolder;
import com.sellarel.questionnaire.holder.choice.DateQuestionHolder;
import com.sellarel.questionnaire.holder.choice.MultiChoiceQuestionHolder;
import com.sellarel.questionnaire.holder.image.ImageQuestionHolder;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model2.BaseQuestion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调查问卷中显示每个item的adapter
 */
public class QuestionnaireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * 页面内容，用于绑定
	 */
	private List<BaseQuestion> questions;
	/**
	 * 问题控件状态变化监听者
	 */
	private QuestionnaireChangeListener listener;
	/**
	 * 视图是否只读
	 */
	private boolean readOnly;
	/**
	 * 当前账户
	 */
	private Account account;
	private Context context;
	/**
	 * The image holder that most recently reported a change; it receives the next activity result
	 * and is then cleared.
	 */
	private ImageQuestionHolder pendingImageHolder;
	/**
	 * True only while onBindViewHolder runs; isBinding exposes it.
	 */
	private boolean binding;

	public QuestionnaireAdapter(Context context, List<BaseQuestion> questions, QuestionnaireChangeListener listener) {
		this.context = context;
		this.questions = questions;
		this.listener = listener;
		// Each question's state is snapshotted once here; the list is kept by reference, not
		// copied.
		for (BaseQuestion item : this.questions) {
			item.saveSnapshot();
		}
	}

	public void setAccount(Account account){
		this.account = account;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<BaseQuestion> getQuestions() {
		return questions;
	}

	public boolean isBinding() {
		return binding;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The footer type. A question never produces it, because its long-text nibble is only 0 or
		// 1, while 65535 needs 0xF there.
		if (65535 == viewType) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_save_footer, parent, false);
			SaveButtonHolder holder = new SaveButtonHolder(v);
			holder.attachActivity(context);
			return holder;
		}

		// Decodes the value built in getItemViewType. Example: type 5, long text, style 201 packs
		// to (5<<16)|(1<<12)|201 = 331977, which decodes back to style 201, flag 1 and type 5. A
		// style must fit in 12 bits or it spills into the flag.
		int style = viewType & 0x0FFF;
		boolean long_text = (viewType >> 12 & 0x000F) != 0;
		int type = viewType >> 16;

		RecyclerView.ViewHolder holder;
		switch (type) {
			case 0:
				// Type 0 gets the plain editor only for style 0 with a short value; anything else
				// gets the long editor.
				if (style == 0 && !long_text) {
					View v = LayoutInflater.from(context).inflate(R.layout.item_number_questionnaire, parent, false);
					holder = new EditorHolder(v);
					break;
				}
				View v = LayoutInflater.from(context).inflate(R.layout.item_number_long_questionnaire, parent, false);
				holder = new TextEditorHolder(v);
				break;
			case 1:
				v = LayoutInflater.from(context).inflate(R.layout.item_number_questionnaire, parent, false);
				holder = new LimitedInputHolder(v);
				break;
			case 2:
				v = LayoutInflater.from(context).inflate(R.layout.item_select_questionnaire, parent, false);
				holder = new DateQuestionHolder(v);
				break;
			case 4:
				v = LayoutInflater.from(context).inflate(R.layout.item_select_questionnaire, parent, false);
				holder = new ChoiceQuestionHolder(v);
				break;
			case 5:
				// Styles 201 and 400 are tested before the length flag, so they keep their layout
				// whatever the value's length.
				if (style == 201) {
					v = LayoutInflater.from(context).inflate(R.layout.item_text_long_questionnaire, parent, false);
					holder = new InlineTextHolder(v);
				} else if (style == 400) {
					v = LayoutInflater.from(context).inflate(R.layout.item_text_questionnaire, parent, false);
					holder = new BaseEditorHolder(v);
				} else if (long_text) {
					v = LayoutInflater.from(context).inflate(R.layout.item_text_l_questionnaire, parent, false);
					holder = new CompactEditorHolder(v);
				} else {
					v = LayoutInflater.from(context).inflate(R.layout.item_text_questionnaire, parent, false);
					holder = new BaseEditorHolder(v);
				}
				break;
			case 6:
				ViewDataBinding b = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_select_mbox_questionnaire, parent, false);
				v = b.getRoot();
				holder = new MultiChoiceQuestionHolder(v);
				break;
			case 7:
				v = LayoutInflater.from(context).inflate(R.layout.item_number_2_questionnaire, parent, false);
				holder = new RangeEditorHolder(v);
				break;
			case 10:
				v = LayoutInflater.from(context).inflate(R.layout.item_image_questionnaire, parent, false);
				// The listener only records the holder; the account is passed once here, so
				// setAccount must come before image rows are created.
				holder = new ImageQuestionHolder(v, new ImageQuestionHolder.ImageChangeListener() {
					@Override
					public void onImageChanged(ImageQuestionHolder holder) {
						pendingImageHolder = holder;
					}
				});
				(((ImageQuestionHolder) holder)).setAccount(account);
				break;
			case 11:
				v = LayoutInflater.from(context).inflate(R.layout.item_select_questionnaire, parent, false);
				holder = new AddressQuestionHolder(v);
				break;
			case 100:
				v = LayoutInflater.from(context).inflate(R.layout.item_title_questionnaire, parent, false);
				holder = new TextQuestionHolder(v);
				break;
			case 101:
				v = LayoutInflater.from(context).inflate(R.layout.item_title_sub_questionnaire, parent, false);
				holder = new ActionHolder(v);
				break;
			// Unknown types fall back to the plain text editor.
			default:
				v = LayoutInflater.from(context).inflate(R.layout.item_text_questionnaire, parent, false);
				holder = new BaseEditorHolder(v);
		}
		// The listener and editable state are set only at creation; changing readOnly later does
		// not update existing holders.
		if (holder instanceof QuestionnaireItemView){
			QuestionnaireItemView b = (QuestionnaireItemView) holder;
			b.setChangeListener(listener);
			b.setEditable(!readOnly);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		binding = true;
		// The footer position has no question and is not bound.
		if (position < questions.size()) {
			BaseQuestion item = questions.get(position);
			(((QuestionnaireItemView) holder)).bind(item, position);
		}
		binding = false;
	}

	private boolean isLongText(BaseQuestion item) {
		// The text counts as long if either the stored value field or getValue() has 8 or more
		// characters. Because this flag is part of the view type, crossing that length gives the
		// row a different holder on its next rebind.
		boolean oldLong = item.value != null && item.value.length() >= 8;
		boolean newLong = item.getValue().length() >= 8;
		return oldLong || newLong;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= questions.size()) return 65535;

		BaseQuestion info = questions.get(position);
		if (info != null) {
			return info.getType() << 16 | (this.isLongText(info) ? 1 : 0) << 12 | info.getStyle();
		}
		// A null question falls back to the default type, which decodes as type 0.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// The footer row exists only when editable.
		return questions.size() + (!readOnly ? 1 : 0);
	}

	/**
	 * 设置问题控件是否可见，从而决定是否显示
	 */
	public void resolveVisibility() {
		// Every element must be a QuestionItem for this cast view to be iterated without a
		// ClassCastException.
		List<QuestionItem> items = (List<QuestionItem>) (List<?>) questions;
		for (QuestionItem item : items) {
			List<Map<String, String>> showOn = item.showOn;
			boolean visible = true;
			// With no showOn conditions a question is always visible. Each map in showOn is one
			// alternative, and the question is visible if any alternative matches. Example:
			// [{a:"1"},{b:"2"}] shows it when question a matches "1" or question b matches "2".
			if (showOn != null && !showOn.isEmpty()) {
				visible = false;
				for (Map<String, String> map : showOn) {
					boolean matched = true;
					// Within one map every entry must hold; a key is another question's profileId,
					// and its value is passed to matchesCondition.
					for (Map.Entry<String, String> it : map.entrySet()) {
						boolean need = false;
						for (QuestionItem question : items) {
							if (TextUtils.equals(question.profileId, it.getKey())) {
								need = true;
								if (!question.matchesCondition(it.getValue())) {
									matched = false;
									break;
								}
							}
						}
						// A key that matches no question's profileId makes the whole alternative
						// fail.
						if (!need) {
							matched = false;
						}
					}
					if (matched) {
						visible = true;
						break;
					}
				}
			}
			item.visible = visible;
		}
		// Title rows depend on the visibility just computed, so they are updated last.
		this.syncTitleStates();
	}

	private void syncTitleStates() {
		// Entries are written in list order: each title starts at false when it is reached, and a
		// later visible question whose rule equals that title's text sets it to true. Titles with
		// the same text share one entry.
		Map<String, Boolean> map = new HashMap<>();
		List<QuestionItem> items = (List<QuestionItem>) (List<?>) questions;
		for (QuestionItem item : items) {
			if (item.getType() == 100) {
				map.put(item.title, false);
			} else {
				String rule = item.getRule();
				if (!TextUtils.isEmpty(rule) && item.visible) {
					map.put(rule, true);
				}
			}
		}
		for (QuestionItem item : items) {
			// Every title was put in the map, so this lookup never returns null.
			if (item.getType() == 100) item.visible = map.get(item.title);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to at most one image holder and only once, because the reference is
		// cleared after delivery.
		if (pendingImageHolder != null) {
			pendingImageHolder.onActivityResult(requestCode, resultCode, data);
			pendingImageHolder = null;
		}
	}
}
