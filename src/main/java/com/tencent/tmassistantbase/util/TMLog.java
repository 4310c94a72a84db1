package com.tencent.tmassistantbase.util;

/** The service side's name for XLog. */
public class TMLog extends XLog {
}
