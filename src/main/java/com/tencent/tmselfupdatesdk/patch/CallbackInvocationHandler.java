/*
 * Acts as the handler of a dynamic proxy. Each call is passed on, by method name and with the same
 * arguments, to the wrapped callback object through Reflect. Before that, each Parcelable argument
 * is rebuilt by a round trip through a Parcel.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.ysdk.framework.dynamic.utils.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 对回调进行转发，并处理其中parcelable的兼容问题
 */
public class CallbackInvocationHandler implements InvocationHandler {
    private Object rawCallback;

    public CallbackInvocationHandler(Object tmBaseUpdateCallback) {
        rawCallback = tmBaseUpdateCallback;
    }

    /**
     * Replaces Parcelable arguments in place, so the caller's args array itself is changed; null
     * entries are skipped.
     */
    private void reConstructArgs(Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }

        for (int i = 0; i < args.length; i++) {
            if (args[i] == null || args[i].getClass().isPrimitive()) {
                continue;
            }

            if (args[i] instanceof Parcelable) {
                Parcel parcel = Parcel.obtain();
                Reflect.on(args[i]).call("writeToParcel", parcel, 0);
                // Rewinds to the start so createFromParcel reads exactly what writeToParcel just
                // wrote.
                parcel.setDataPosition(0);

                String parcelableCreaterClass = args[i].getClass().getName();
                Reflect ref = Reflect.on(parcelableCreaterClass);
                Object creater = ref.get("CREATOR");
                args[i] = Reflect.on(creater).call("createFromParcel", parcel).get();
                parcel.recycle();
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        reConstructArgs(args);
        return Reflect.on(rawCallback).call(method.getName(), args).get();
    }
}
