package com.netease.caipiao.dcsdk.utils;

import java.lang.reflect.Field;

public class FieldUtils {
    /**
     * Reads a field of the object, declared in its class or a superclass, whatever its access;
     * null when the object is null or has no such field.
     */
    public static Object readField(Object target, String name) throws IllegalAccessException {
        if (target == null) {
            return null;
        }
        // Starts at the runtime class and walks up, so when a subclass and a superclass both
        // declare the name, the subclass's field wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Lets private and protected fields be read; without it get throws
                // IllegalAccessException for them.
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
