/*
 * Shows an alert telling the user the questionnaire is closed and cannot be edited, with a single
 * button that dismisses it.
 */
package com.sellarel.questionnaire.util;

import android.app.AlertDialog;
import android.content.Context;

public class ClosedQuestionnaireDialog {

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("本问卷已经关闭，不可编辑")
                .setPositiveButton("知道了", null)
                .show();
    }

}
