package com.tencent.tmassistantbase.module.entry;

/** The self-update module (TMSelfUpdate) as the facade tears it down. */
public interface ISelfUpdateInterface extends ISDKCommonInterface {
}
