/*
 * Stand-in for BadgeView (com.allenliu.badgeview, not served by any registry): ready-made badges.
 */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

public final class BadgeFactory {

    private BadgeFactory() {
    }

    /** A red circle with a white count at the top right of its target. */
    public static BadgeView create(Context context) {
        return new BadgeView(context)
                .setWidthAndHeight(25, 25)
                .setTextSize(12)
                .setTextColor(Color.WHITE)
                .setBadgeBackground(Color.RED)
                .setShape(BadgeView.SHAPE_CIRCLE)
                .setBadgeGravity(Gravity.END | Gravity.TOP);
    }

    /** A small red dot with no text. */
    public static BadgeView createDot(Context context) {
        return new BadgeView(context)
                .setWidthAndHeight(10, 10)
                .setTextSize(0)
                .setBadgeBackground(Color.RED)
                .setShape(BadgeView.SHAPE_CIRCLE)
                .setBadgeGravity(Gravity.END | Gravity.TOP);
    }
}
