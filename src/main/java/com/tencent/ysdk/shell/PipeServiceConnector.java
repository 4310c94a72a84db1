/*
 * Sends integer events with parameter maps to a bound pipe service and queues them until the
 * binding is up. A lazily created singleton serves as the ServiceConnection. sendEvent binds on
 * demand and caches the event while no service is set, and onServiceConnected replays the cache in
 * order through sendEvent. Disconnecting clears both the service and the connected flag, so the
 * next send binds again.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeServiceConnector implements ServiceConnection {

    private IPipeInterface pipeService;
    private List pendingEvents = new ArrayList();
    private boolean connected = false;
    private static PipeServiceConnector instance;

    public static PipeServiceConnector getInstance() {
        if (instance == null) {
            instance = new PipeServiceConnector();
        }

        return instance;
    }

    private void bindPipeService(Context context) {
        Logger.d("pipe_sandbox", "request bind pipe service");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        // The singleton itself is passed as the connection, so its callbacks update the shared
        // state.
        context.bindService(intent, getInstance(), Context.BIND_AUTO_CREATE);
    }

    public void sendEvent(int event, Map params) {
        try {
            // A null map is replaced by an empty one, so neither the service nor the cache
            // receives null.
            if (params == null) {
                params = new HashMap();
            }

            if (pipeService != null) {
                pipeService.sendEvent(event, params);
                Logger.d("pipe_sandbox", new StringBuilder("event : ").append(event)
                        .append(" has send").toString());
            } else {
                Logger.d("pipe_sandbox", "service not connect");
                // connected is set only in onServiceConnected, so every send made before the
                // connection arrives calls bindService again.
                if (!connected) {
                    bindPipeService(SdkContext.getInstance().getContext());
                }
                if (!pendingEvents.add(new Pair(event, params))) {
                    return;
                }
                Logger.d("pipe_sandbox", new StringBuilder("event:").append(event).append(" has cached").toString());
            }
        } catch (RemoteException e) {
            Logger.e("pipe_sandbox", e);
        }
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.d("pipe_sandbox", "pipe service has connected");
        this.connected = true;
        pipeService = IPipeInterface.Stub.asInterface(iBinder);
        // Replay goes through sendEvent, which now takes the pipeService branch. A RemoteException
        // there is caught and logged, so the loop continues, and each pair is removed right after
        // its send.
        if (pendingEvents.isEmpty() || this.pipeService == null) {
            return;
        }

        Iterator iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            this.sendEvent(((Integer) pair.first).intValue(), (Map) pair.second);
            iterator.remove();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        pipeService = null;
        connected = false;
    }
}
