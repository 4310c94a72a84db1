/*
 * Process-wide registry of download clients, with one per non-empty key, each bound to the
 * download service when first requested. getInstance builds the manager from the first context it
 * gets and ignores later ones. closeAllService first detaches the singleton, so the next
 * getInstance builds a fresh manager with an empty map. Only then does it unbind every client the
 * old manager held.
 */
package com.tencent.tmdownloader.sdkdownload;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadClient;

import java.util.HashMap;

/** One TMAssistantDownloadClient for each client key, each bound to the download service. */
public class TMAssistantDownloadManager {

    private static TMAssistantDownloadManager sInstance;
    private final Context mContext;
    private final HashMap<String, TMAssistantDownloadClient> mClients = new HashMap<>();

    private TMAssistantDownloadManager(Context context) {
        // The application context is kept so the bindings outlive whatever activity asked first.
        mContext = context.getApplicationContext();
    }

    public static synchronized TMAssistantDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TMAssistantDownloadManager(context);
        }
        return sInstance;
    }

    /** The key's client, made and bound on first use; null for an empty key. */
    public synchronized TMAssistantDownloadClient getDownloadSDKClient(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            return null;
        }
        TMAssistantDownloadClient client = mClients.get(clientKey);
        if (client == null) {
            client = new TMAssistantDownloadClient(mContext, clientKey);
            // Cached whatever bindService returned. If the bind failed, mBound stays false, so the
            // client's calls return at once with -1, null or no effect.
            client.initTMAssistantDownloadSDK();
            mClients.put(clientKey, client);
        }
        return client;
    }

    /**
     * Nothing to register: no file names a download broadcast or sends one, and the clients hear
     * of their tasks through the service's callback.
     */
    public void registerReceiverDownload() {
    }

    /** Unbinds every client, whatever its key; the next call makes them anew. Each client unbinds with the context it bound with. */
    public static void closeAllService(Context context) {
        TMAssistantDownloadManager manager;
        // Cleared first under the class lock, so every getInstance call from here on builds a new
        // manager instead of reaching clients that are being closed.
        synchronized (TMAssistantDownloadManager.class) {
            manager = sInstance;
            sInstance = null;
        }
        if (manager != null) {
            // Locking the old manager lets a getDownloadSDKClient call that already holds it
            // finish before the map is emptied.
            synchronized (manager) {
                for (TMAssistantDownloadClient client : manager.mClients.values()) {
                    client.unInitTMAssistantDownloadSDK();
                }
                manager.mClients.clear();
            }
        }
    }
}
