/*
 * Runs the share flow for a service group. execute() asks the server for share data, sending the
 * "invite_service" action and groupId. On code 0 the listener fills shareData from the JSON reply,
 * sets platform and shareTitle, and then runs the superclass execute(). initShareContent() instead
 * builds content from the current account. Call setGroupId before execute(), because groupId is 0
 * until it is set.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提供服务者的分享处理流程
 */
public class ServiceShare extends AbstractCloudShare {

	/**
	 * 对应的groupid
	 */
	private int groupId;

	@Override
	public void execute() {
		String accessToken = account.getAccessToken();
		CustomDialogProgress dialog = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		GroupHelper.doShareServiceTask(context, accessToken, "invite_service", groupId, dialog, shareListener);
	}

	private TaskListener shareListener = new TaskListener() {
		@Override
		public void onPostExecute(int taskId, TaskResult result) {
			super.onPostExecute(taskId, result);
			// A null result ends the flow quietly, with no toast.
			if (result == null){
				return; // 不作处理
			}
			int code = result.getErrorCode();
			switch (code) {
				case 0: {
					JsonResponse jsonR = (JsonResponse) result;
					shareData = new ShareContent();
					fillShareContent(shareData, jsonR.getJson());
					shareData.setPlatform(268435465);
					shareTitle = "将工作室分享到";
					// Qualified as ServiceShare.super so the superclass flow runs; a plain
					// execute() would call this override and start another server request.
					// shareData and shareTitle are set just above because that flow reads them.
					ServiceShare.super.execute();
				}
					break;
				case 10001: // 网络不可用
					ToastUtil.show(context,R.string.error_net_connect);
					break;
				default:
					ToastUtil.show(context,result.getMessage());
					break;
			}
		}
	};

	/**
	 * Copies each key only when it is present and not JSON null, so missing keys leave earlier
	 * values. Title is also written to description, and description then overwrites it. For
	 * example, {"title":"A"} gives title and description "A", while adding "description":"B" makes
	 * description "B". Any exception is printed and stops the copy, keeping the fields already
	 * set.
	 */
	public static void fillShareContent(ShareContent shareDate, JSONObject object){
		try {
			// 内容
			if (object.has("title") && !object.isNull("title")){
				shareDate.setTitle(object.getString("title"));
				shareDate.setDescription(object.getString("title"));
			}
			if (object.has("description") && !object.isNull("description")){
				shareDate.setDescription(object.getString("description"));
			}
			// URL
			if (object.has("url") && !object.isNull("url")){
				shareDate.setUrl(object.getString("url"));
			}
			// 非必需
			if(object.has("image_souce") && !object.isNull("image_souce")){
				String base64String = object.getString("image_souce");
				byte[] data = Base64.decode(base64String, Base64.DEFAULT);
				shareDate.setImage(data);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ServiceShare(Context context) {
		super(context);
	}

	/**
	 * Fills shareData only when an account is logged in; with none, shareData keeps its previous
	 * value.
	 */
	@Override
	protected void initShareContent() {
		account = AccountProxy.getInstance().getCurrentAccount();
		if (account != null) {
			// May be null when the nickname is empty or encoding fails, and is stored as the URL
			// all the same.
			String url = createTransaction(account.getNickname());

			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_setting_mcloud));
			shareData.setDescription(context.getString(R.string.share_setting_wx_dec, account.getNickname()));
			shareData.setUrl(url);
			shareData.setPlatform(268435456);
			// 这里先使用app的图标占位
			byte[] iconBytes = BitmapHelper.loadBitmap(context, com.sellarel.mchat.R.drawable.ic_launcher, 30.0F);
			shareData.setImage(iconBytes);
			List<Integer> channels = new ArrayList<Integer>();
			channels.add(268435458);
			channels.add(268435457);
			shareData.setChannels(channels);
		}
	}

	/**
	 * URL-encodes the nickname as UTF-8 before formatting, so "Li Lei" becomes "Li+Lei" in the
	 * query; an empty or null nickname returns null.
	 */
	private String createTransaction(String nickname) {
		String value = null;
		if (!TextUtils.isEmpty(nickname)) {
			try {
				value = UrlFormatter.format("/app/recommend?nickname=%s",
						new Object[]{URLEncoder.encode(account.getNickname(), "UTF-8")});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns this so the call can be chained, e.g. new
	 * ServiceShare(ctx).setGroupId(id).execute().
	 */
	public ServiceShare setGroupId(int id) {
		this.groupId = id;
		return this;
	}
}
