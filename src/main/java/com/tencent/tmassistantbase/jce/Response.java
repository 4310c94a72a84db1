/*
 * The outer answer envelope: ret at tag 0 is required and the body bytes at tag 1 are optional, so
 * an error answer may come with no body. CheckAppUpdateHttpRequest decodes the body a second time
 * into the struct it expects.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The update server's answer: ret 0 and the encoded response struct, or an error in ret. */
public class Response extends JceStruct {
    public int ret;
    public byte[] body;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
        out.write(body, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        ret = in.read(0, 0, true);
        body = in.read(body, 1, false);
    }
}
