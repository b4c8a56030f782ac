package com.sellarel.subscribe.event;

import com.sellarel.subscribe.model.ServiceInfo;

/**
 * Carries the service that was just followed.
 */
public class ResultEvent {
    private final ServiceInfo service;

    public ResultEvent(ServiceInfo service) {
        this.service = service;
    }

    public ServiceInfo getService() {
        return service;
    }
}
