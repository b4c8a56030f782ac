/*
 * Lazily creates and caches one dialog factory per integer type. get() checks the SparseArray,
 * builds a factory on the first request for a type, and returns the cached instance afterwards.
 * Unknown types throw IllegalArgumentException and are not cached, so a later call for the same
 * type fails the same way.
 */
package com.sellarel.cloud.dialog;

import android.util.SparseArray;

public final class DialogFactoryRegistry {

    /**
     * Shared by all callers; only get() adds entries, and nothing removes them.
     */
    private static SparseArray<DialogFactory2<?>> factories = new SparseArray<DialogFactory2<?>>();

    /**
     * 根据指定的类型返回相应实例的构建工厂， 如果之前的指定的类型没被注册过， 将会触发该类型的构建工厂实例并缓存
     *
     * @param type
     *            指定类型
     * @return 返回相指定类型的实例
     */
    public static DialogFactory2<?> get(int type) {
        if (!hasFactory(type)) {
            DialogFactory2<?> factory = createFactory(type);
            if (factory != null)
                factories.put(type, factory);
            else
                throw new IllegalArgumentException("指定工厂类别不存在！");
        }
        return factories.get(type);
    }

    /**
     * Registry中是否存在指定类型的构建工厂
     *
     * @param type
     *            指定的类型
     * @return 存在则返回true
     */
    private static boolean hasFactory(int type) {
        return factories.indexOfKey(type) >= 0;
    }

    private static DialogFactory2<?> createFactory(int type) {

        // Example: 24 yields a GlobalDialogFactory, which is stored on first use; 5 matches no
        // case and returns null, which makes get() throw.
        switch (type) {
            case 11: // 共享类型的Page
                return new ShareDialogFactory();
            case 19: // 异常类型的Page
                return new ErrorDialogFactory();
            case 24: // 共同使用的类型
                return new GlobalDialogFactory();
            case 30:
                return new DialogFactory();
        }
        return null;

    }

}
