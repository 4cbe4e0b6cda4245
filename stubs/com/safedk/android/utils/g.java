/* Stand-in for the SafeDK SDK internals (com.safedk.android): only the members this project calls. Not the real SDK. */
package com.safedk.android.utils;

import java.lang.reflect.Field;

/** Reflection helper. */
public final class g {
    /** The value of the named field of obj, declared in its class or a superclass; null if unreadable. */
    public static Object a(Object obj, String fieldName) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.d("SafeDK", "cannot read field " + fieldName + ": " + e);
                return null;
            }
        }
        return null;
    }
}
