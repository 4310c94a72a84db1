/*
 * Opens an SDK database by name and schema version with the default cursor factory; subclasses
 * supply onCreate and onUpgrade.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The base of the SDK's databases.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
