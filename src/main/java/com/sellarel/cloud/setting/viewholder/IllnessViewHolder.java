/*
 * Holds the description text view and the checkbox of one illness row and fills them from a
 * QAHealth record.
 */
package com.sellarel.cloud.setting.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.rafy.R;

public class IllnessViewHolder extends BaseViewHolder {

	public IllnessViewHolder(View view) {
		super(view);
	}
	
	public TextView descriptionView;
	public CheckBox checkBox;

	/*
	 * @see com.sellarel.cloud.base.BaseViewHolder#init(android.view.View)
	 */
	@Override
	public void init(View sourceView) {
		descriptionView = (TextView) sourceView.findViewById(R.id.tv_illness);
		checkBox = (CheckBox) sourceView.findViewById(R.id.cb_illness);
	}

	/*
	 * @see com.sellarel.cloud.base.BaseViewHolder#fillFromItem(java.lang.Object)
	 */
	@Override
	public void fillFromItem(Object item) {
		// The item must be a QAHealth; any other type throws ClassCastException.
		QAHealth qaHealth = (QAHealth) item;
		descriptionView.setText(qaHealth.getProfileidDescription());
		// Only the exact string "Y" checks the box, while null, "y" or "N" leave it unchecked. The
		// else branch is needed because a recycled row keeps the previous record's checked state.
		if (TextUtils.equals(qaHealth.getProfileidValue(), "Y")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
	}

}
