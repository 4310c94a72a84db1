/*
 * AccountManager builds it from a parsed SingleInstructionModel plus the traceId read beside it,
 * then hands it to the game; reportAntiAddictExecute later sends it back.
 */
package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * An anti-addiction instruction: type 1 and 2 show a text, type 3 a page at url; modal 1 ends play.
 * traceId names the instruction in the report of its execution.
 */
public class AntiAddictRet {
    /**
     * The constructor never sets it, so it stays 0 unless the caller assigns it.
     */
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
    public String ruleFamily = "";
    public String traceId = "";

    public AntiAddictRet(SingleInstructionModel instruction, String traceId) {
        type = instruction.type;
        modal = instruction.modal;
        title = instruction.title;
        // The instruction's msg arrives here as content.
        content = instruction.msg;
        url = instruction.url;
        ruleFamily = instruction.ruleFamily;
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // Leaves out traceId.
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal + ", title='" + title
                + "', content='" + content + "', url='" + url + "', ruleFamily='" + ruleFamily + "'}";
    }
}
