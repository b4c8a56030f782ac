/*
 * Builds an invitation to the app from the current account's nickname. initShareContent fills
 * every ShareContent field the senders read. The recommend URL goes into the WeChat url, the email
 * footer and the SMS text. It also sets the platform code that shows the grid with the WeChat, SMS
 * and email tiles.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppShare extends AbstractCloudShare {

	public AppShare(Context context) {
		super(context);
	}
	
	private String buildRecommendUrl(String nickname) {
		// An empty or null nickname yields null. Otherwise the nickname is UTF-8 URL-encoded, so
		// "a b" becomes "a+b" before UrlFormatter fills the %s. UTF-8 is always supported, so the
		// catch does not run in practice.
		if (!TextUtils.isEmpty(nickname)) {
			String url = null;
			try {
				url = UrlFormatter.format("/app/recommend?nickname=%s",
						new Object[]{URLEncoder.encode(account.getNickname(), "UTF-8")});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return url;
		}
		return null;
	}

	@Override
	protected void initShareContent() {

		account = AccountProxy.getInstance().getCurrentAccount();
		// With no account shareData stays null, and execute shows nothing.
		if (account != null) {
			String url = buildRecommendUrl(account.getNickname());
			shareData = new ShareContent();
			//分享标题
			shareData.setTitle(context.getString(R.string.share_setting_mcloud));
			shareData.setDescription(context.getString(R.string.share_setting_wx_dec,account.getNickname()));
			shareData.setUrl(url);

			shareData.setSecondaryTitle(context.getString(R.string.share_setting_mcloud));
			shareData.setExtraText(url);
			// iconUrl carries the description because shareByEmail sends iconUrl as the email
			// footer title.
			shareData.setIconUrl(shareData.getDescription());
			shareData.setSecondaryContent(context.getString(R.string.share_setting_email_content));
			//短信内容
			shareData.setPageUrl(context.getString(R.string.share_setting_sms_des, account.getNickname(), url) );

            // Dispatch of this code opens the grid only because the channel list set below is
            // non-empty.
            shareData.setPlatform(268435456);
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.share_mcloud_appicon, 30));
			
			List<Integer> channels = new ArrayList<Integer>();
			
			channels.add(268435458);
			channels.add(268435457);
			
			channels.add(268435460);
			channels.add(268435459);
			shareData.setChannels(channels);
		}
	}
	
	
	@Override
	public void execute() {
		super.execute();
	}

}
