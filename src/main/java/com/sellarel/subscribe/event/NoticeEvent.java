package com.sellarel.subscribe.event;

import com.sellarel.subscribe.model.Notice;

/**
 * Carries a doctor's notice that was refetched after a like or comment.
 */
public class NoticeEvent {
    private final Notice notice;

    public NoticeEvent(Notice notice) {
        this.notice = notice;
    }

    public Notice getNotice() {
        return notice;
    }
}
