package com.sellarel.cloud.di.component;

import com.sellarel.cloud.karte.ui.KarteActivity;

/**
 * Injects the medical-record screen (its presenter).
 */
public interface KarteComponent {
    void inject(KarteActivity activity);
}
