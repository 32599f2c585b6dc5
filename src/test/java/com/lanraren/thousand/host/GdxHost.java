package com.lanraren.thousand.host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lanraren.thousand.screens.AbstractScreen;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer stand-in (the host's part): plays the GL thread of a libGDX AndroidApplication under
 * Robolectric. AndroidGraphics is the GLSurfaceView's renderer, so it is called directly with GL
 * objects where every call succeeds; nothing is drawn. Several apps share the JVM (three players),
 * so libGDX's static Gdx fields are pointed at an app before each of its frames, keeping one
 * Gdx.files so that libGDX timers go on firing.
 */
public final class GdxHost {

    private static final AtomicInteger ids = new AtomicInteger(1);
    private static Files files;
    /** Each app and its listener, to the app: whose process a runnable belongs to. */
    private static final Map<Object, AndroidApplication> apps = new IdentityHashMap<>();
    private static final Map<AndroidApplication, Application> routers = new WeakHashMap<>();
    private static long realAnchor;
    private static long clockAnchor;

    private static final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> method.getName().equals("glGetString")
                    ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : empty(method));

    private static final GL20 gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
            new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    int what = (Integer) args[1];
                    IntBuffer out = (IntBuffer) args[2];
                    out.put(out.position(), what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                if (name.equals("glGetIntegerv")) {
                    IntBuffer out = (IntBuffer) args[1];
                    out.put(out.position(), (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                }
                if (name.equals("glGetString")) {
                    return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
                }
                if (name.endsWith("InfoLog")) {
                    return "";
                }
                if (name.equals("glCheckFramebufferStatus")) {
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                }
                if ((name.startsWith("glGen") || name.startsWith("glCreate")) && !name.equals("glGenerateMipmap")) {
                    if (method.getReturnType() == int.class) {
                        return ids.getAndIncrement();
                    }
                    IntBuffer out = (IntBuffer) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        out.put(out.position() + i, ids.getAndIncrement());
                    }
                    return null;
                }
                if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (name.equals("equals")) {
                    return proxy == args[0];
                }
                return empty(method);
            });

    private GdxHost() {
    }

    private static Object empty(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        return type == String.class ? "" : null;
    }

    private static AndroidGraphics graphics(AndroidApplication app) {
        return (AndroidGraphics) app.getGraphics();
    }

    /** A surface appears: the GL version is read, then create() and resize() run. */
    public static void start(AndroidApplication app) {
        apps.put(app, app);
        apps.put(app.getApplicationListener(), app);
        bind(app);
        AndroidGraphics graphics = graphics(app);
        graphics.setGL20(gl20);
        try {
            Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
            setupGL.setAccessible(true);
            setupGL.invoke(graphics, gl10);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        View view = graphics.getView();
        graphics.onSurfaceChanged(gl10, view.getWidth() > 0 ? view.getWidth() : 720, view.getHeight() > 0 ? view.getHeight() : 1280);
    }

    /** One frame: the posted runnables, the input events, then render(). */
    public static void frame(AndroidApplication app) {
        keepTime();
        bind(app);
        graphics(app).onDrawFrame(gl10);
    }

    /**
     * The device's clock runs in real time: Robolectric's SystemClock (which the backend's frame
     * times read) is moved on by the real time passed since it was last set.
     */
    private static void keepTime() {
        long real = System.nanoTime() / 1_000_000;
        long clock = SystemClock.uptimeMillis();
        if (realAnchor == 0 || clock < clockAnchor) {
            realAnchor = real;
            clockAnchor = clock;
            return;
        }
        long behind = clockAnchor + (real - realAnchor) - clock;
        if (behind > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        }
    }

    public static void bind(AndroidApplication app) {
        if (files == null) {
            files = app.getFiles();
        }
        Gdx.app = router(app);
        Gdx.graphics = app.getGraphics();
        Gdx.input = app.getInput();
        Gdx.files = files;
        Gdx.audio = app.getAudio();
        Gdx.net = app.getNet();
        Gdx.gl = Gdx.gl20 = gl20;
    }

    /**
     * The app as libGDX's static Gdx.app while it is bound. Threads of a device (the game's state
     * consumer) and the main thread (listeners of every device) also post through Gdx.app, which
     * on a phone is their own app: a runnable built inside a game is posted to that game's app;
     * any other (a libGDX Timer task) to the app that was bound when it was made.
     */
    private static Application router(AndroidApplication app) {
        synchronized (routers) {
            return routers.computeIfAbsent(app, bound -> (Application) Proxy.newProxyInstance(
                    Application.class.getClassLoader(), new Class<?>[] {AndroidApplicationBase.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("postRunnable")) {
                            owner(args[0], bound).postRunnable((Runnable) args[0]);
                            return null;
                        }
                        try {
                            return method.invoke(bound, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }));
        }
    }

    private static AndroidApplication owner(Object runnable, AndroidApplication bound) {
        AndroidApplication owner = owner(runnable, 3);
        return owner != null ? owner : bound;
    }

    /** The app whose game or launcher this object is, or is held by it within depth steps through the app's own classes. */
    private static AndroidApplication owner(Object object, int depth) {
        AndroidApplication app = apps.get(object);
        if (app != null || depth == 0) {
            return app;
        }
        for (Class<?> type = object.getClass(); type.getName().startsWith("com.lanraren."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    app = value == null ? null : owner(value, depth - 1);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (app != null) {
                    return app;
                }
            }
        }
        return null;
    }

    /** A tap on the middle of an actor, through the view as a finger would. */
    public static void tap(AndroidApplication app, Actor actor) {
        tap(app, actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** A tap on a point of an actor (in its own coordinates), through the view as a finger would. */
    public static void tap(AndroidApplication app, Actor actor, float x, float y) {
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        View view = graphics(app).getView();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0);
        view.dispatchTouchEvent(down);
        frame(app);
        view.dispatchTouchEvent(up);
        frame(app);
        down.recycle();
        up.recycle();
    }

    public static Stage stage(Screen screen) {
        try {
            java.lang.reflect.Field stage = AbstractScreen.class.getDeclaredField("stage");
            stage.setAccessible(true);
            return (Stage) stage.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a player sees on the screen: visible buttons and labels, in drawing order. */
    public static List<String> shown(Screen screen) {
        List<String> texts = new ArrayList<>();
        collect(stage(screen).getRoot(), texts);
        return texts;
    }

    private static void collect(Actor actor, List<String> texts) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor instanceof TextButton) {
            texts.add(((TextButton) actor).getText().toString());
        } else if (actor instanceof Label) {
            texts.add(((Label) actor).getText().toString());
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, texts);
            }
        }
    }

    /** The button with this text on the shown screen (whose stage takes the input). */
    public static TextButton button(AndroidApplication app, String text) {
        for (Actor actor : ((Stage) app.getInput().getInputProcessor()).getActors()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) {
                return (TextButton) actor;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
