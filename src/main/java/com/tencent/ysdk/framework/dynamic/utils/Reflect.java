/*
 * A Reflect wraps either a Class, for static calls, or an object, for instance calls. Each call
 * wraps its return value in a new object-mode Reflect, so calls chain and get() unwraps the last
 * value. call finds its method through findMethod, which walks the class and its superclasses,
 * then makes it accessible. InvocationTargetException is unwrapped so that ReflectException
 * carries the target's own exception.
 */
package com.tencent.ysdk.framework.dynamic.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a method by name on a class (static methods) or on an object. A method matches on its name,
 * its argument count and arguments that each fit their parameter: a primitive parameter takes its
 * boxed value and never null, a reference parameter takes null or an instance. A method whose
 * parameter types are exactly the arguments' classes wins over one that only fits. Failures throw
 * ReflectException.
 */
public class Reflect {
    private final Object mObject;
    /**
     * True when mObject is a Class used for its static members. findMethod then skips instance
     * methods, and invoke gets a null receiver.
     */
    private final boolean mIsClass;

    private Reflect(Object object, boolean isClass) {
        mObject = object;
        mIsClass = isClass;
    }

    public static Reflect on(String className) {
        return on(className, Reflect.class.getClassLoader());
    }

    public static Reflect on(String className, ClassLoader loader) {
        try {
            return new Reflect(Class.forName(className, true, loader), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    public Reflect call(String name, Object... args) {
        // A null varargs array, as from call(name, (Object[]) null), counts as no arguments.
        Object[] values = args == null ? new Object[0] : args;
        Class<?> type = mIsClass ? (Class<?>) mObject : mObject.getClass();
        Method method = findMethod(type, name, values);
        if (method == null) {
            throw new ReflectException("no method " + name + " with " + values.length + " matching arguments in " + type.getName());
        }
        try {
            // Needed because getDeclaredMethods also returns private and package-private methods.
            method.setAccessible(true);
            // A void method returns null, which wraps into a Reflect whose get() is null; calling
            // on that Reflect throws NullPointerException from getClass.
            return on(method.invoke(mIsClass ? null : mObject, values));
        } catch (InvocationTargetException e) {
            throw new ReflectException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    /** A public field's value: a static one of the class, else the object's. */
    public Object get(String name) {
        try {
            // getField sees only public fields, inherited ones included. Any other name throws
            // NoSuchFieldException, which is wrapped in ReflectException.
            Field field = (mIsClass ? (Class<?>) mObject : mObject.getClass()).getField(name);
            return field.get(mIsClass ? null : mObject);
        } catch (ReflectiveOperationException e) {
            throw new ReflectException(e);
        }
    }

    private Method findMethod(Class<?> type, String name, Object[] values) {
        Method fitting = null;
        // Returns the first exact match found anywhere in the hierarchy, so an exact superclass
        // method beats a subclass one that only fits. Failing that, it returns the first fitting
        // method met, in getDeclaredMethods order. Interfaces are not searched.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterTypes().length != values.length
                        || (mIsClass && !Modifier.isStatic(method.getModifiers()))) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                boolean exact = true;
                boolean fits = true;
                for (int i = 0; i < params.length && fits; i++) {
                    Object value = values[i];
                    if (value == null) {
                        fits = !params[i].isPrimitive();
                        exact = false;
                    } else {
                        // For an int parameter and the argument 5, Integer.isInstance(5) fits, but
                        // int.class is not Integer.class. So a primitive parameter can fit but
                        // never matches exactly.
                        fits = wrap(params[i]).isInstance(value);
                        exact &= params[i] == value.getClass();
                    }
                }
                if (fits && exact) {
                    return method;
                }
                if (fits && fitting == null) {
                    fitting = method;
                }
            }
        }
        return fitting;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        }
        // Only void is left among the primitives, and no argument is an instance of Void.
        return Void.class;
    }
}
