/*
 * launch calls newProcess, then builds AppActivity and drives it through its start-up lifecycle.
 * newProcess first stops the executors that RequestDispatcher and TaskExecutor kept from an
 * earlier run. It then resets the static fields of every compiled app class and clears
 * ShadowRHPlatformHandler. Next it starts SdkBackend and UpdateServer and creates each content
 * provider the manifest declares. await is a polling helper for tests that wait on work done by
 * other threads.
 */
package com.tallavia.nummerge;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.tallavia.game.ShadowRHPlatformHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stub.backend.SdkBackend;
import stub.update.UpdateServer;

/**
 * Starts the game as Android does, in a new app process: the manifest's content providers first,
 * then the launcher activity; the stand-in servers are up.
 */
public final class GameHost {
    private GameHost() {
    }

    public static ActivityController<AppActivity> launch() {
        newProcess();
        // setup() runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** A new app process with its content providers, before any activity; the game's native side has received nothing. */
    @SuppressWarnings("unchecked")
    public static void newProcess() {
        try {
            // Executors are stopped before the reset, because the reset sets non-final static
            // fields such as instance to null. After that their threads could no longer be
            // reached.
            endBackgroundWork();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        resetStaticState();
        ShadowRHPlatformHandler.reset();
        try {
            SdkBackend.start();
            UpdateServer.start();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers;
            // A null providers array, meaning no providers are declared, is treated as empty.
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                // Each provider is created and attached in the order the package info lists them,
                // before any activity exists.
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with app time going on, until the condition holds or ten seconds pass. */
    public static void await(String what, BooleanSupplier condition) {
        // 500 rounds of 100 ms of looper time make the ten seconds of app time. The 20 ms real
        // sleep between rounds lets other threads move on.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The old process's background work ends, as it would with the process, before a new one starts. */
    private static void endBackgroundWork() throws Exception {
        // Each pair names a class and the ExecutorService field on its static instance; both are
        // read by reflection.
        String[][] executors = {{"com.tencent.ysdk.shell.RequestDispatcher", "sender"}, {"com.tencent.ysdk.shell.TaskExecutor", "executor"}};
        for (String[] holder : executors) {
            // initialize=false looks the class up without running its static initializer.
            Class<?> type = Class.forName(holder[0], false, GameHost.class.getClassLoader());
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            Object owner = instance.get(null);
            if (owner != null) {
                Field field = type.getDeclaredField(holder[1]);
                field.setAccessible(true);
                ExecutorService executor = (ExecutorService) field.get(owner);
                executor.shutdown();
                // Waits up to 15 seconds for queued work to finish.
                executor.awaitTermination(15, TimeUnit.SECONDS);
            }
        }
    }

    /** Every app class's static state as it was before the app first ran. */
    private static void resetStaticState() {
        // Class files are found by walking target/classes relative to the working directory;
        // com/a/B$C.class becomes the name com.a.B$C.
        try (Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
            List<Class<?>> classes = new ArrayList<>();
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = Paths.get("target/classes").relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, GameHost.class.getClassLoader());
                // Enums and interfaces are left out of both the field reset and the
                // re-initialization below.
                if (!type.isEnum() && !type.isInterface()) {
                    classes.add(type);
                }
            }
            for (Class<?> type : classes) {
                for (Field field : type.getDeclaredFields()) {
                    // Only non-final, non-synthetic static fields are cleared; finals are left as
                    // they are.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        Class<?> t = field.getType();
                        // Each field gets its type's default value: null for references, and
                        // false, zero or the zero char for primitives.
                        field.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false : t == char.class ? (Object) (char) 0
                                : t == long.class ? (Object) 0L : t == float.class ? (Object) 0f : t == double.class ? (Object) 0d
                                : t == int.class ? (Object) 0 : t == short.class ? (Object) (short) 0 : (Object) (byte) 0);
                    }
                }
            }
            // Only classes Robolectric instrumented carry __staticInitializer__. For those,
            // performStaticInitialization reruns the static initializer, which restores field
            // initializers and static blocks over the values just cleared.
            for (Class<?> type : classes) {
                try {
                    type.getDeclaredMethod("__staticInitializer__");
                } catch (NoSuchMethodException e) {
                    continue;
                }
                RobolectricInternals.performStaticInitialization(type);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
