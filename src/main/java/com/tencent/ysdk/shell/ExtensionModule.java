package com.tencent.ysdk.shell;

/**
 * A module that ModuleFactory builds by name.
 */
public abstract class ExtensionModule extends BaseModule {
}
