package com.seldenix.common.utils;

import java.lang.reflect.Method;

/**
 * Calls a static method by name, answering a default when it can't.
 */
public class ReflectUtil {
    public static Object invokeStatic(Class<?> clazz, String name, Object defValue, Class<?>[] types, Object[] args) {
        try {
            Method method = clazz.getMethod(name, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            return defValue;
        }
    }
}
