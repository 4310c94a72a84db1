/*
 * The outer envelope posted to the server: the head at tag 0, required on read, and the body
 * struct's encoded bytes at tag 1, optional. Because the body is bytes rather than a struct, one
 * Request type carries every kind of request, and the head's funcName tells them apart.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** What is posted to the update server: a head and the encoded request struct. */
public class Request extends JceStruct {
    private static final ReqHead cache_head = new ReqHead();
    public ReqHead head = new ReqHead();
    public byte[] body;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(head, 0);
        out.write(body, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        head = in.read(cache_head, 0, true);
        body = in.read(body, 1, false);
    }
}
