/*
 * Carries one name, fixed in the constructor, for looking up an extension module.
 */
package com.tencent.ysdk.shell;

/**
 * Names an extension module for ModuleFactory.
 */
public class ModuleInfo {
    private final String name;

    public ModuleInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
