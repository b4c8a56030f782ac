/*
 * Keeps one process-wide contact module whose cache controller is a single, lazily built
 * ContactPersonController, shared by every caller of getInstance.
 */
package com.sellarel.cloud.contact;

import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.base.controller.module.ControllerModule;
import com.sellarel.cloud.contact.cache.ContactPersonController;

public class ContactManager extends ControllerModule {

    private static ContactManager instance;
    @Override
    protected BaseCacheController createCacheController() {
        return getController();
    }

    private ContactManager() {
        super();
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建Controller
     */
    protected ContactPersonController getController() {
        // Fills the inherited controller field, so createCacheController and direct callers get
        // the same object.
        if (controller == null) {
            controller = new ContactPersonController();
        }
        return (ContactPersonController) controller;
    }

}
