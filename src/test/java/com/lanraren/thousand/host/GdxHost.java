package com.lanraren.thousand.host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.lanraren.thousand.screens.AbstractScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        route();
        bind(app);
        graphics(app).onDrawFrame(gl10);
    }

    /**
     * On a device each app has its own Gdx.app; here a runnable posted from the main thread or a
     * background thread lands on whichever app is bound. It is moved to the app of the game,
     * launcher or screen it belongs to (its enclosing objects), so it runs in that app's frames.
     */
    private static void route() {
        for (AndroidApplication app : new HashSet<>(apps.values())) {
            Map<Runnable, AndroidApplication> moved = new LinkedHashMap<>();
            Array<Runnable> runnables = app.getRunnables();
            synchronized (runnables) {
                for (int i = 0; i < runnables.size; ) {
                    AndroidApplication owner = owner(runnables.get(i), 3);
                    if (owner != null && owner != app) {
                        moved.put(runnables.removeIndex(i), owner);
                    } else {
                        i++;
                    }
                }
            }
            moved.forEach((runnable, owner) -> owner.postRunnable(runnable));
        }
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

    public static void bind(AndroidApplication app) {
        if (files == null) {
            files = app.getFiles();
        }
        Gdx.app = app;
        Gdx.graphics = app.getGraphics();
        Gdx.input = app.getInput();
        Gdx.files = files;
        Gdx.audio = app.getAudio();
        Gdx.net = app.getNet();
        Gdx.gl = Gdx.gl20 = gl20;
    }

    /** A tap on the middle of an actor, through the view as a finger would. */
    public static void tap(AndroidApplication app, Actor actor) {
        Vector2 point = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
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
