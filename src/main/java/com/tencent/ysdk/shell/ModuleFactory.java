/*
 * Maps a ModuleInfo's name to a new extension module; a null info, an empty name or an unknown
 * name gives null.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * 各模块扩展工厂类
 */
public class ModuleFactory {

    public static ExtensionModule createModule(ModuleInfo info) {
        if (info == null) {
            return null;
        }

        String name = info.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        switch (name) {
            case "accelerate":
                // "accelerate" is the only recognized name; its module is built on SdkContext's
                // current activity.
                return new AccelerateModule(SdkContext.getInstance().getActivity());

        }
        return null;
    }
}
