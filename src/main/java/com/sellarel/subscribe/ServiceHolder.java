/*
 * Wraps one ServiceInfo given at construction and exposes it only through a read-only getter.
 */
package com.sellarel.subscribe;

import com.sellarel.subscribe.model.ServiceInfo;

public class ServiceHolder {
    private ServiceInfo service;

    public ServiceHolder(ServiceInfo service) {
        this.service = service;
    }

    public ServiceInfo getService() {
        return service;
    }
}
