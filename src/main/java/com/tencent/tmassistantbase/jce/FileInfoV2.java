/*
 * Pairs an md5 string with an int offset, both required on read at tags 0 and 1; ApkFileInfo keeps
 * a map of these. The int offset caps at 2,147,483,647, about 2 GB. The no-argument constructor
 * serves ApkFileInfo's type sample and the reflective build in ProtocolPackage.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One entry of an installed APK: the MD5 of its stored data and the offset of its local header. */
public class FileInfoV2 extends JceStruct {
    public String md5 = "";
    public int offset;

    public FileInfoV2() {
    }

    public FileInfoV2(String md5, int offset) {
        this.md5 = md5;
        this.offset = offset;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(md5, 0);
        out.write(offset, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        md5 = in.readString(0, true);
        offset = in.read(0, 1, true);
    }
}
