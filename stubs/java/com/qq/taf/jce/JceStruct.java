/*
 * Stand-in for the JCE codec's base of all structs (com.qq.taf.jce, outside code that can't be
 * had): a struct writes its fields to a JceOutputStream and reads them back from a
 * JceInputStream, each under its own tag.
 */
package com.qq.taf.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        writeTo(out);
        return out.toByteArray();
    }
}
