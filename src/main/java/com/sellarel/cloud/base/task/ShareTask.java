/*
 * Uploads share records of several kinds. Each constructor fills a different subset of fields for
 * one share type, and compute picks the request from the fields that are set. invite_service goes
 * to inviteService, and shares with an option, article, notice or custom-service id use the long
 * share overload. All others use the short one. Fields a constructor does not set stay null,
 * except serviceTypeId, which defaults to 0.
 */
package com.sellarel.cloud.base.task;

import android.text.TextUtils;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 分享数据上传<br>
 * <p>
 * 上传参数：
 * <ul>
 * <li>accessToken</li>
 * <li>type</li>
 * <li>{@link #shareImageUrl}</li>
 * <li>{@link #shareSummary}</li>
 * <li>{@link #shareLink}</li>
 * <li>{@link #articleId} (for articleShare)/ {@link #noticeId} (for noticeShare)</li>
 * <li>{@link #shareTitle}</li>
 * <li>{@link #shareDescription}</li>
 * <li>{@link #shareExtraId}</li>
 * <li>{@link #shareSourceId}</li>
 * </ul>
 * </p>
 */
public class ShareTask extends BaseCloudTask {

    private String shareType;

    private String accessToken;

    /**
     * primaryId and secondaryId are set only by the constructor that takes two Integer ids.
     */
    private Integer primaryId;

    private String shareImageUrl;

    private String shareSummary;

    private String shareLink;

    private Integer shareSourceId;

    private String shareDescription;

    private Integer shareExtraId;

    private String shareTitle;

    /**
     * Set only by the seven-argument constructor; a non-null value alone is enough to send the
     * long share overload.
     */
    private Integer shareOptionId;

    private Integer shareFlag;

    private String shareNote;

    private Integer secondaryId;

    /**
     * @description 分享的时候的文章Id
     */
    private Integer articleId;
    /**
     * @description 分享的时候的公告 id
     */
    private Integer noticeId;

    private Integer customServiceId;

    /**
     * A primitive, so it is 0 unless the int constructor set it; only invite_service requests read
     * it.
     */
    private int serviceTypeId;

    public ShareTask(String accessToken, String shareType, Integer sourceId, String title, String description) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.shareTitle = title;
        this.shareSourceId = sourceId;
        this.shareDescription = description;
    }

    public ShareTask(String accessToken, String shareType, Integer primary, Integer secondary) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.secondaryId = secondary;
        this.primaryId = primary;
    }

    /**
     * An int argument selects the constructor taking int serviceTypeId, because Java prefers an
     * exact primitive match over boxing. This constructor is chosen only for an Integer argument,
     * such as a variable of that type.
     */
    public ShareTask(String accessToken, String shareType, Integer id) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        // shareType must be non-null here, because switching on a null String throws
        // NullPointerException. An unsupported type is logged and the id is dropped, so compute
        // later uses the short overload.
        switch (shareType) {
            case "article":
                this.articleId = id;
                break;
            case "notice":
                this.noticeId = id;
                break;
            case "custom_service":
                this.customServiceId = id;
                break;
            default:
                FrameworkLog.logError(this.getClass().getSimpleName(),
                        "unknown share type or it is not support other type:" + shareType);
                break;
        }
    }

    /**
     * This constructor and the next two, which also set shareNote or shareFlag, set no option,
     * article, notice or custom-service id, so they always reach the short overload unless
     * shareType is invite_service.
     */
    public ShareTask(String accessToken, String shareType, String imgUrl, String summary, String link) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.shareImageUrl = imgUrl;
        this.shareSummary = summary;
        this.shareLink = link;
    }

    public ShareTask(String accessToken, String shareType, String imgUrl, String note, String summary, String link) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.shareImageUrl = imgUrl;
        this.shareSummary = summary;
        this.shareLink = link;
        this.shareNote = note;
    }

    public ShareTask(String accessToken, String shareType, String imgUrl, String summary, String link, Integer flag) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.shareImageUrl = imgUrl;
        this.shareSummary = summary;
        this.shareLink = link;
        this.shareFlag = flag;
    }

    /**
     * A non-null articleId sends the long overload. If articleId is null, and for the next
     * constructor optionId is null too, the short overload is used and articleId is not sent.
     */
    public ShareTask(String accessToken, String shareType, String imgUrl, Integer articleId, Integer sourceId,
                     Integer extraId) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.articleId = articleId;
        this.shareSourceId = sourceId;
        this.shareExtraId = extraId;
        this.shareImageUrl = imgUrl;
    }

    public ShareTask(String accessToken, String shareType, String imgUrl, Integer articleId, Integer sourceId,
                     Integer extraId, Integer optionId) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.articleId = articleId;
        this.shareSourceId = sourceId;
        this.shareExtraId = extraId;
        this.shareOptionId = optionId;
        this.shareImageUrl = imgUrl;
    }

    public ShareTask(String accessToken, String shareType, int serviceTypeId) {
        super(0);
        this.accessToken = accessToken;
        this.shareType = shareType;
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    protected TaskResult compute(Void... sitter) {
        if (isCancelled()) {
            return null;
        }
        // The invite_service check comes first, so that type ignores every field except the token,
        // the type and serviceTypeId.
        if (!TextUtils.isEmpty(shareType) && shareType.equals("invite_service")) {
            return UrlFormatter.getInstance().inviteService(accessToken, shareType, serviceTypeId);
        }
        // Example: new ShareTask(token, "notice", Integer.valueOf(7)) sets noticeId to 7, so the
        // long overload carries it, while a share built only from image, summary and link takes
        // the short one.
        if (shareOptionId == null && articleId == null && noticeId == null && customServiceId == null) {
            return UrlFormatter.getInstance().share(accessToken, shareType, shareImageUrl, shareSummary, shareLink,
                    primaryId, secondaryId, shareSourceId, shareTitle, shareExtraId, shareDescription, shareFlag,
                    shareNote);
        } else {
            return UrlFormatter.getInstance().share(accessToken, shareType, shareImageUrl, shareSummary, shareLink,
                    primaryId, secondaryId, shareSourceId, shareTitle, shareExtraId, shareOptionId, shareDescription,
                    shareFlag, shareNote, articleId, noticeId, customServiceId);
        }
    }

}
