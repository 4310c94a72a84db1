/*
 * Keeps downloaded animation frames under the app's files directory, one folder per frames key.
 * fetch downloads each frame URL of a config on the TaskExecutor into zero-padded files,
 * getFrameFiles lists a folder sorted by name, and hasFrames treats a set as usable only when its
 * file count matches the config's URL count. A failed download stops the fetch, so a partial
 * folder stays unusable and a later fetch downloads the set again.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The frames of the icon's animations, downloaded once into the app's files under their frames
 * key; a set is used only when all its frames are there.
 */
public class FrameCache {
    private static final FrameCache instance = new FrameCache();

    public static FrameCache getInstance() {
        return instance;
    }

    private File dir(String framesKey) {
        return new File(SdkContext.getInstance().getContext().getFilesDir(), "ysdk_icon_frames/" + framesKey);
    }

    public boolean hasFrames(IconConfig config) {
        List<File> files = getFrameFiles(config.getFramesKey());
        // An incomplete set fails here: with 12 frame URLs and only 11 files on disk this is
        // false, so callers see no frames.
        return config.getFrameCount() > 0 && files != null && files.size() == config.getFrameCount();
    }

    /** The key's frames in order, or null when none are kept. */
    public List<File> getFrameFiles(String framesKey) {
        File[] files = framesKey == null || framesKey.isEmpty() ? null : dir(framesKey).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Sorting by path gives frame order because the names are zero-padded, so 009.png comes
        // before 010.png.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /** Downloads the frames a config names that are not kept yet, in the background. */
    public void fetch(final IconConfig config) {
        if (config == null || config.getFrameCount() == 0 || config.getFramesKey().isEmpty() || hasFrames(config)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dir = dir(config.getFramesKey());
                dir.mkdirs();
                JSONArray urls = config.getFrameUrls();
                for (int i = 0; i < urls.length(); i++) {
                    File frame = new File(dir, String.format("%03d.png", i));
                    try (InputStream in = new URL(urls.optString(i)).openStream();
                         FileOutputStream out = new FileOutputStream(frame)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (Exception e) {
                        // Removes the half-written file so it never counts toward hasFrames.
                        frame.delete();
                        Logger.error("YSDK_ICON_FRAMES", "frame not fetched: " + e);
                        return;
                    }
                }
            }
        });
    }
}
