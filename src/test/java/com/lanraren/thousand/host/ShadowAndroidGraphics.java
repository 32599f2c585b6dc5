package com.lanraren.thousand.host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Renderer stand-in (the host's part): AndroidGraphics asks EGL for an OpenGL ES 2.0 config, which
 * can't run under Robolectric; here the device always has one. GdxHost plays the GL thread.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
