package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * Builds the message box store, sender and data source only while YSDK_MSG_BOX_SWITCH is on,
 * which is the default.
 */
public class MsgBoxModule extends BaseModule implements MsgBoxListener {
    private MsgBoxStore msgBoxStore;
    private MsgBoxSender msgBoxSender;
    private MsgBoxDataSource msgBoxDataSource;

    public MsgBoxModule() {
        moduleName = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        if (ConfigSwitch.getBoolean("YSDK_MSG_BOX_SWITCH", true)) {
            this.msgBoxStore = new MsgBoxStore();
            // The sender is given the store and the data source is given the sender, so they must
            // be built in this order.
            this.msgBoxSender = new MsgBoxSender(msgBoxStore);
            this.msgBoxDataSource = new MsgBoxDataSource(msgBoxSender);
            return;
        }
        Logger.info("YSDK MSGBOX", "MsgBox is closed");
    }

    @Override
    public void sendMsgItem(MsgItem msgItem) {
        if (msgBoxSender != null) {
            msgBoxSender.addMsgItem(msgItem);
        }
    }

    @Override
    public void dispatchMessage(String json) {
        if (msgBoxDataSource != null) {
            msgBoxDataSource.loadFromJson(json);
        }
    }

    @Override
    public void onDestroy() {
        if (msgBoxStore != null) {
            msgBoxStore.release();
        }
    }
}
