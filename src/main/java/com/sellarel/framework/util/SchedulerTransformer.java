package com.sellarel.framework.util;

public class SchedulerTransformer {

    /**
     * Builds a new transformer on every call, and the element type passes through unchanged.
     */
    public static <T> i.d_2.c_2<T, T> schedulerTransformer() {
        return new i.d_2.c_2<T, T>() {
            @Override
            public i.d_2<T> call(i.d_2<T> upstream) {
                return upstream.b(i.g.a_2.c())
                        .c(i.g.a_2.c())
                        .a(i.a.b.a_2.a());
            }
        };
    }

}
