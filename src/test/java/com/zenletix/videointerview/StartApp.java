package com.zenletix.videointerview;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main(): starts the backend replacement (stubs/backend) on 127.0.0.1, then runs {@link AppLauncher}
 * (a Robolectric "test") with JUnitCore outside surefire.
 */
public final class StartApp {
    public static void main(String[] args) {
        long t0 = System.nanoTime();
        backend.BackendServer.ensureStarted();
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.printf("started in %.1f s%n", (System.nanoTime() - t0) / 1e9);
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
