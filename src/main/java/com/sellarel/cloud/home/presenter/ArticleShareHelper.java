package com.sellarel.cloud.home.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.framework.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShareHelper {

    /**
     * Fills title, content (from "desc") and url, in that order. If a key is missing, getString
     * throws, the fields after it are left unset, and the exception is printed instead of
     * being rethrown.
     */
    public static void parseArticleJson(String result, Context context, ArticleShare.ArticleData articleData) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            articleData.title = jsonObject.getString("title");
            articleData.content = jsonObject.getString("desc");
            articleData.url = jsonObject.getString("url");
            String imageUrl = jsonObject.getString("image");
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareArticle(Context context, ArticleShare.ArticleData articleData) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ErrorDialogManager.showErrorDialog(context, 13, 18100, true);
            return;
        }
        // The data is stored under the ArticleData class name before ArticleShare is created and
        // executed. With no network, the error dialog shows and nothing is stored.
        TemporaryData.save(ArticleShare.ArticleData.class.getName(), articleData);
        ArticleShare articleShare = new ArticleShare(context);
        articleShare.execute();
    }
}
