package com.tencent.ysdk.module.pay;

/**
 * What the game pays for.
 */
public class PayItem {
}
