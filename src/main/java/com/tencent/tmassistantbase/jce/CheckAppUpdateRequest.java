/*
 * Holds one list at tag 0, required on read; the static singleton list is only the element-type
 * sample that JCE reading needs. CheckAppUpdateHttpRequest stores the caller's list here as is,
 * without copying it.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The update check: the installed apps to check. */
public class CheckAppUpdateRequest extends JceStruct {
    private static final List<AppInfoForUpdate> cache_appInfoForUpdateList = Collections.singletonList(new AppInfoForUpdate());
    public ArrayList<AppInfoForUpdate> appInfoForUpdateList;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(appInfoForUpdateList, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        appInfoForUpdateList = in.read(cache_appInfoForUpdateList, 0, true);
    }
}
