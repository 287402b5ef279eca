/*
 * Launches the real game once per test run on its own thread, then routes every test action
 * through the render thread. start waits for a new Gdx.app whose listener is a Defragger, then
 * installs a logger that copies info lines into the shared log, which logged later searches. call
 * posts a Callable with postRunnable and blocks on a latch until it has run, rethrowing what it
 * threw. run, await, tap, swipe, back and freshMenu are all built on call, so state is read and
 * input is injected between frames rather than during one. freshMenu calls start itself, so tests
 * need no separate setup.
 */
package com.elritix.defragger;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.elritix.defragger.desktop.DesktopLauncher;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the game as the desktop start does, in a 450x800 window with its preferences in a temporary
 * folder, and drives it from the tests: steps on the render thread, touches and keys through the
 * screen's input processor, service calls read from the log. run and call serve the headless
 * backend too.
 */
final class GameRunner {

    /**
     * Written by Logger on the render thread and read from test threads, hence the synchronized
     * wrapper; each entry is "tag: message".
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept across tests, so the game runs once per JVM and every test shares its window and
     * preferences folder.
     */
    private static Thread thread;

    private GameRunner() {
    }

    static synchronized void start() throws Exception {
        // While the game thread lives, later calls return at once; tests reset state through
        // freshMenu instead of relaunching.
        if (thread != null && thread.isAlive())
            return;
        // A new temporary folder per launch, so preferences saved by earlier runs cannot leak into
        // this one.
        String prefs = Files.createTempDirectory("defragger-prefs").toString() + File.separator;
        // Remembered so the wait below holds until the new application replaces whatever Gdx.app
        // held before, such as an earlier backend.
        Object previous = Gdx.app;
        log.clear();
        thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(450, 800);
            config.setPreferencesConfig(prefs, com.badlogic.gdx.Files.FileType.Absolute);
            config.disableAudio(true);
            // The thread stays alive until this call returns; stopped relies on that.
            DesktopLauncher.start(config);
        }, "game");
        thread.start();
        // Up to 20 seconds for the window to come up, polled every 50 ms; the assertion fails the
        // test once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (Gdx.app == previous || game() == null) {
            assertTrue("the game did not start", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // Set on the render thread once the game is up, so only lines logged from here on reach
        // the log.
        run(() -> Gdx.app.setApplicationLogger(new Logger()));
    }

    /**
     * Waits up to the given time for the game thread to end and reports whether it did; start must
     * have run first, or thread is null.
     */
    static boolean stopped(long millis) throws InterruptedException {
        thread.join(millis);
        return !thread.isAlive();
    }

    /**
     * Gdx.app is null before the backend sets it, and the caught exception turns that into null
     * for the startup loop.
     */
    static Defragger game() {
        try {
            return (Defragger) Gdx.app.getApplicationListener();
        } catch (NullPointerException notYet) {
            return null;
        }
    }

    static void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    /**
     * Runs the step on the render thread and returns its result. The one-element arrays carry the
     * result and failure out of the lambda, and catching Throwable makes sure the latch is always
     * counted down. Calling this from the render thread itself would wait for a runnable that
     * cannot run until the current frame ends, so the 10-second assertion would fail.
     */
    static <T> T call(Callable<T> step) throws Exception {
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = step.call();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        // The latch also makes the writes to result and failure visible to this thread once await
        // returns.
        assertTrue("the render thread did not answer", done.await(10, TimeUnit.SECONDS));
        // Exceptions and errors such as failed assertions inside the step are rethrown as they
        // are, so they fail the calling test.
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * Checks the condition on the render thread every 20 ms, failing with the given name after 10
     * seconds. Each check is its own call, so every check sees the state between two frames.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Builds a map from key, value pairs; keys must be Strings and an odd count throws. For
     * example, stored("a", 1, "b", true) gives {a=1, b=true}. The map is mutable, so callers may
     * add to it.
     */
    static Map<String, Object> stored(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * The game's preferences, which live in the temporary folder chosen in start.
     */
    static Preferences prefs() {
        return Gdx.app.getPreferences(Strings.PREFERENCES_NAME);
    }

    /**
     * Clears the preferences, stores the given ones, and opens a new menu as the game starts it.
     */
    static void freshMenu(Map<String, ?> stored) throws Exception {
        start();
        run(() -> {
            Preferences p = prefs();
            p.clear();
            p.put(stored);
            p.flush();
            game().setScreen(new MenuScreen(game()));
        });
        // Cleared after the setup step, so service calls from earlier tests or from building this
        // menu cannot satisfy later logged checks.
        log.clear();
        awaitScreen(MenuScreen.class);
    }

    /**
     * Waits until the screen of the given class shows and takes input.
     */
    static void awaitScreen(Class<?> screen) throws Exception {
        // A screen counts as shown only once the input processor is a multiplexer holding that
        // screen itself (compared by identity), so it also must be an InputProcessor.
        await(screen.getSimpleName(), () -> screen.isInstance(game().getScreen())
                && Gdx.input.getInputProcessor() instanceof InputMultiplexer
                && ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().contains((InputProcessor) game().getScreen(), true));
    }

    /**
     * Maps a virtual point to window pixels using one uniform scale, centering the letterboxed
     * area; y is not flipped. In the 450x800 window the scale is min(0.625, 0.625) = 0.625 with no
     * offset, so (360, 560) maps to (225, 350). In an 800x800 window the scale stays 0.625 and x
     * is offset by (800 − 450) / 2 = 175.
     */
    static float[] toScreen(float x, float y) {
        float scale = Math.min(Gdx.graphics.getWidth() / (float) Constants.VIRTUAL_WIDTH, Gdx.graphics.getHeight() / (float) Constants.VIRTUAL_HEIGHT);
        return new float[]{(Gdx.graphics.getWidth() - Constants.VIRTUAL_WIDTH * scale) / 2 + x * scale,
                (Gdx.graphics.getHeight() - Constants.VIRTUAL_HEIGHT * scale) / 2 + y * scale};
    }

    /**
     * A touch at a point of the 720x1280 virtual screen, pressed and released.
     */
    static void tap(float x, float y) throws Exception {
        // Press and release happen in one step, so no frame runs between them; coordinates are
        // truncated to whole pixels.
        run(() -> {
            float[] s = toScreen(x, y);
            Gdx.input.getInputProcessor().touchDown((int) s[0], (int) s[1], 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) s[0], (int) s[1], 0, Input.Buttons.LEFT);
        });
    }

    /**
     * A single drag event jumps straight to the end point before the release, all within one step.
     */
    static void swipe(float x, float y, float toX, float toY) throws Exception {
        run(() -> {
            float[] from = toScreen(x, y);
            float[] to = toScreen(toX, toY);
            Gdx.input.getInputProcessor().touchDown((int) from[0], (int) from[1], 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchDragged((int) to[0], (int) to[1], 0);
            Gdx.input.getInputProcessor().touchUp((int) to[0], (int) to[1], 0, Input.Buttons.LEFT);
        });
    }

    /**
     * Only keyDown is sent, with no matching keyUp.
     */
    static void back() throws Exception {
        run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
    }

    /**
     * Matches whole lines only, so the argument must match the service's message exactly, for
     * example "shareGame[2]".
     */
    static boolean logged(String call) {
        synchronized (log) {
            return log.contains("GoogleServices: " + call);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Info lines go to the shared log without their exception, errors go to standard error, and
     * debug lines are dropped.
     */
    private static class Logger implements ApplicationLogger {
        @Override
        public void log(String tag, String message) {
            log.add(tag + ": " + message);
        }

        @Override
        public void log(String tag, String message, Throwable exception) {
            log(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            System.err.println(tag + ": " + message);
        }

        @Override
        public void error(String tag, String message, Throwable exception) {
            System.err.println(tag + ": " + message);
            exception.printStackTrace();
        }

        @Override
        public void debug(String tag, String message) {
        }

        @Override
        public void debug(String tag, String message, Throwable exception) {
        }
    }
}
