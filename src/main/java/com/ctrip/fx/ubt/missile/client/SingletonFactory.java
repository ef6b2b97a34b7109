/*
 * Lazily creates and caches one instance per class through its no-argument constructor, keeping
 * them in a static map that is locked on the map itself whenever an instance is created.
 */
package com.ctrip.fx.ubt.missile.client;

import java.util.HashMap;
import java.util.Map;

public class SingletonFactory {

    private static final Map<Class<?>, Object> singletonMap = new HashMap<Class<?>, Object>();

    @SuppressWarnings("all")
    public static <T> T getInjectLogic(Class<T> cls) {
        Object instance = singletonMap.get(cls);
        if (instance == null) {
            synchronized (singletonMap) {
                instance = singletonMap.get(cls);
                // If construction throws, nothing is cached and null is returned, so a later call
                // tries again.
                if (instance == null) {
                    try {
                        instance = cls.newInstance();
                        singletonMap.put(cls, instance);
                    } catch (Exception e) {}

                }
            }
        }
        return (T) instance;
    }

}
