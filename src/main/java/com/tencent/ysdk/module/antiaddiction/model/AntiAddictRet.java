package com.tencent.ysdk.module.antiaddiction.model;

/**
 * An anti-addiction instruction: type 1 and 2 show a text, type 3 a page at url; modal 1 ends play.
 */
public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
    public String ruleFamily = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal + ", title='" + title
                + "', content='" + content + "', url='" + url + "', ruleFamily='" + ruleFamily + "'}";
    }
}
