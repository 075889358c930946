/*
 * Finds and uses methods and fields by name through reflection. The search starts at the object's
 * class, or at the object itself when it is a Class, and walks up the superclass chain, stopping
 * before Object. getDeclaredMethod and getDeclaredField do the lookup; invokeMethod, setFieldValue
 * and getFieldValue build on them, force accessibility and then call, write or read the member.
 * Failures are logged or swallowed and reported as null or as a silent no-op, so a missing member
 * looks the same as a null result.
 */
package com.android.sdk.ad.dsp.framework.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Passing a Class searches that class's own declarations. The first class in the chain
     * declaring an exact parameter-type match wins, so a subclass override hides the superclass
     * one. Members declared only on Object are never found, because the loop stops before it.
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            Class clazz = null;
            if (object instanceof Class) {
                clazz = (Class<?>) object;
            } else {
                clazz = object.getClass();
            }
            // A lookup failure at one level is swallowed so the search moves on to the superclass.
            for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
                try {
                    method = clazz.getDeclaredMethod(methodName, parameterTypes);
                    return method;
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]获取方法Method[" + methodName + "]异常.", e);
        }
        return null;
    }

    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes,
                                      Object[] parameterValues) {
        Method method = getDeclaredMethod(object, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            // When object is a Class, that Class is the receiver, which works for static methods
            // because invoke ignores the receiver for them. An exception thrown by the target
            // method arrives wrapped in InvocationTargetException, is logged, and null is
            // returned.
            return method.invoke(object, parameterValues);
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]执行方法[" + methodName + "]异常, 参数类型["
                            + parameterTypes + "], 参数值[" + parameterValues + "].", e);
        }
        return null;
    }

    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;
        try {
            Class clazz = null;
            // Unlike getDeclaredMethod, this checks for a null object and returns null without
            // logging.
            if (object != null) {
                if (object instanceof Class) {
                    clazz = (Class<?>) object;
                } else {
                    clazz = object.getClass();
                }
            }
            if (clazz != null) {
                for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
                    try {
                        field = clazz.getDeclaredField(fieldName);
                        return field;
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]获取属性Field[" + fieldName + "]异常.", e);
        }
        return null;
    }

    public static void setFieldValue(Object object, String fieldName, Object newValue) {
        Field field = getDeclaredField(object, fieldName);
        if (field == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(object, newValue);
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]设置属性[" + fieldName + "]值[" + newValue + "]异常.",
                    e);
        }
    }

    /**
     * Unlike setFieldValue, this keeps walking after a match and assigns newValue to every
     * same-named field at each level of the chain. For example, a field "mList" declared in both a
     * subclass and its parent is set twice, once per declaring class. A level with no such field
     * is skipped silently, a failed assignment is logged, and the walk continues either way.
     */
    public static void setFieldValueForList(Object object, String fieldName, Object newValue) {
        Field field = null;
        try {
            Class clazz = null;
            if (object != null) {
                if (object instanceof Class) {
                    clazz = (Class<?>) object;
                } else {
                    clazz = object.getClass();
                }
            }
            if (clazz != null) {
                // 沿继承链向上, 为每一层声明的同名属性赋值
                for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
                    try {
                        field = clazz.getDeclaredField(fieldName);
                        if (field == null) {
                            return;
                        }
                        try {
                            field.setAccessible(true);
                            field.set(object, newValue);
                        } catch (Throwable e1) {
                            LogUtils.e(
                                    LogUtils.LOG_TAG_UTILS,
                                    "<DSP工具>通过类对象[" + object + "]设置属性[" + fieldName + "]值["
                                            + newValue + "]异常.", e1);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]获取属性[" + fieldName + "]Field异常.", e);
        }
    }

    /**
     * Static fields can be read by passing their Class. A field holding null and a failed lookup
     * both return null.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getDeclaredField(object, fieldName);
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (Throwable e) {
            LogUtils.e(
                    LogUtils.LOG_TAG_UTILS,
                    "<DSP工具>通过类对象[" + object + "]获取属性[" + fieldName + "]值异常.", e);
            return null;
        }
    }
}
