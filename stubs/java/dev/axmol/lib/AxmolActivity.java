/*
 * Stand-in for the Axmol engine's activity, which is not available here. It gives the game's Java
 * side what it calls: a content view standing for the GL surface, and runOnGLThread, which runs the
 * tasks in order on a thread standing for the engine's GL thread.
 */
package dev.axmol.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class AxmolActivity extends Activity {
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        setContentView(new AxmolGLSurfaceView(this));
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on a plain handler thread with no GL context current, unlike Axmol, which queues
        // the task on its GL surface's render thread.
        mGLHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        mGLThread.quitSafely();
        super.onDestroy();
    }
}
