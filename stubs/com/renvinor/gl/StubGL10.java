package com.renvinor.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the GPU's GL10 (OpenGL ES 1.x) context, which the host cannot give: under
 * Robolectric a GLSurfaceView's GL thread never runs, so tests and starts call the renderer's
 * onSurfaceCreated/onSurfaceChanged/onDrawFrame with gl. It records every call by name, hands out
 * texture names from glGenTextures, keeps the enabled capabilities, the bound texture, the live
 * textures and the last vertex pointer, and counts the primitives drawn.
 */
public final class StubGL10 implements InvocationHandler {
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, this);
    public final List<String> calls = new ArrayList<String>();
    public final Set<Integer> enabled = new HashSet<Integer>();
    public final Set<Integer> textures = new HashSet<Integer>();
    public int boundTexture;
    public Object vertexPointer;
    public int drawCalls;
    public int verticesDrawn;
    private int nextTexture = 1;

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "StubGL10";
        }
        calls.add(name);
        if (name.equals("glGenTextures")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids[(Integer) args[2] + i] = nextTexture;
                textures.add(nextTexture++);
            }
        } else if (name.equals("glDeleteTextures")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                textures.remove(ids[(Integer) args[2] + i]);
            }
        } else if (name.equals("glBindTexture")) {
            boundTexture = (Integer) args[1];
        } else if (name.equals("glEnable")) {
            enabled.add((Integer) args[0]);
        } else if (name.equals("glDisable")) {
            enabled.remove(args[0]);
        } else if (name.equals("glVertexPointer")) {
            vertexPointer = args[args.length - 1];
        } else if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
            drawCalls++;
            verticesDrawn += (Integer) args[name.equals("glDrawArrays") ? 2 : 1];
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }

    /** How often the named GL call was made. */
    public synchronized int count(String name) {
        int n = 0;
        for (String call : calls) {
            if (call.equals(name)) {
                n++;
            }
        }
        return n;
    }
}
