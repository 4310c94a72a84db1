/*
 * num defaults to 1, so an item with num left unset buys one.
 */
package com.tencent.ysdk.module.pay;

/**
 * What the game pays for: an item by its id, its price in the offer's currency and how many.
 */
public class PayItem {
    public String id = "";
    public int price;
    public int num = 1;
}
