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
 * textures and the last vertex pointer, and counts the primitives drawn. Like the GPU it keeps the
 * matrices and viewport and the colour of the triangles drawn since the last glClear, so that
 * glReadPixels answers with the colour of the last triangle drawn over the pixel (white where
 * none was: the colour the picking pass clears to).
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
    private int matrixMode = GL10.GL_MODELVIEW, colorSize, colorType;
    private final float[][] matrices = { identity(), identity() };
    private final java.util.ArrayDeque<float[]> stack = new java.util.ArrayDeque<float[]>();
    private final Set<Integer> clientStates = new HashSet<Integer>();
    private final int[] viewport = new int[4];
    private final float[] color = { 1, 1, 1, 1 };
    private java.nio.Buffer colorPointer;
    /** Window x, y of three corners and r, g, b of each triangle drawn since the last glClear. */
    private final List<float[]> triangles = new ArrayList<float[]>();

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
            // Only glDrawArrays with GL_TRIANGLES is kept for glReadPixels; glDrawElements, strips
            // and fans leave nothing readable, unlike GL.
            if (name.equals("glDrawArrays") && (Integer) args[0] == GL10.GL_TRIANGLES) {
                rasterize((Integer) args[1], (Integer) args[2]);
            }
        } else if (name.equals("glMatrixMode")) {
            matrixMode = (Integer) args[0];
        } else if (name.equals("glLoadMatrixf")) {
            System.arraycopy((float[]) args[0], (Integer) args[1], current(), 0, 16);
        } else if (name.equals("glLoadIdentity")) {
            System.arraycopy(identity(), 0, current(), 0, 16);
        } else if (name.equals("glPushMatrix")) {
            stack.push(current().clone());
        } else if (name.equals("glPopMatrix")) {
            // One stack serves both matrix modes, and popping it when empty throws
            // NoSuchElementException, unlike GL, which keeps a stack per mode and reports
            // GL_STACK_UNDERFLOW.
            System.arraycopy(stack.pop(), 0, current(), 0, 16);
        } else if (name.equals("glTranslatef")) {
            float[] m = current();
            for (int i = 0; i < 4; i++) {
                m[12 + i] += m[i] * (Float) args[0] + m[4 + i] * (Float) args[1] + m[8 + i] * (Float) args[2];
            }
        } else if (name.equals("glViewport")) {
            for (int i = 0; i < 4; i++) {
                viewport[i] = (Integer) args[i];
            }
        } else if (name.equals("glColor4f")) {
            for (int i = 0; i < 4; i++) {
                color[i] = (Float) args[i];
            }
        } else if (name.equals("glColorPointer")) {
            colorSize = (Integer) args[0];
            colorType = (Integer) args[1];
            colorPointer = (java.nio.Buffer) args[3];
        } else if (name.equals("glEnableClientState")) {
            clientStates.add((Integer) args[0]);
        } else if (name.equals("glDisableClientState")) {
            clientStates.remove(args[0]);
        } else if (name.equals("glClear")) {
            triangles.clear();
        } else if (name.equals("glReadPixels")) {
            java.nio.ByteBuffer out = (java.nio.ByteBuffer) args[6];
            float[] rgb = { 1, 1, 1 };
            for (float[] t : triangles) {
                // Only the one RGBA pixel at x, y is written, whatever the width, height, format
                // and type, where GL fills width times height pixels.
                if (inside(t, (Integer) args[0] + 0.5f, (Integer) args[1] + 0.5f)) {
                    rgb = new float[] { t[6], t[7], t[8] };
                }
            }
            for (int i = 0; i < 3; i++) {
                out.put(out.position() + i, (byte) Math.round(rgb[i] * 255));
            }
            out.put(out.position() + 3, (byte) 255);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        // glGetString gives null here, unlike GL, which returns the string asked for.
        return null;
    }

    private float[] current() {
        return matrices[matrixMode == GL10.GL_PROJECTION ? 1 : 0];
    }

    private static float[] identity() {
        return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    }

    /** Keeps the window corners and first-vertex colour of the triangles of a draw. */
    private void rasterize(int first, int count) {
        java.nio.FloatBuffer vertices = (java.nio.FloatBuffer) vertexPointer;
        for (int v = first; v + 2 < first + count; v += 3) {
            float[] t = new float[9];
            for (int k = 0; k < 3; k++) {
                // Vertices are read as three packed floats from index 0, ignoring the size and
                // stride given to glVertexPointer, unlike GL.
                float[] p = { vertices.get((v + k) * 3), vertices.get((v + k) * 3 + 1), vertices.get((v + k) * 3 + 2), 1 };
                float[] clip = times(matrices[1], times(matrices[0], p));
                t[k * 2] = viewport[0] + (clip[0] / clip[3] + 1) * viewport[2] / 2;
                t[k * 2 + 1] = viewport[1] + (clip[1] / clip[3] + 1) * viewport[3] / 2;
            }
            for (int i = 0; i < 3; i++) {
                if (!clientStates.contains(GL10.GL_COLOR_ARRAY)) {
                    // A triangle takes one flat colour from its first vertex, where GL by default
                    // blends the three vertex colours.
                    t[6 + i] = color[i];
                } else if (colorType == GL10.GL_UNSIGNED_BYTE) {
                    t[6 + i] = (((java.nio.ByteBuffer) colorPointer).get(v * colorSize + i) & 0xFF) / 255f;
                } else {
                    t[6 + i] = ((java.nio.FloatBuffer) colorPointer).get(v * colorSize + i);
                }
            }
            triangles.add(t);
        }
    }

    private static float[] times(float[] m, float[] p) {
        float[] r = new float[4];
        for (int i = 0; i < 4; i++) {
            r[i] = m[i] * p[0] + m[4 + i] * p[1] + m[8 + i] * p[2] + m[12 + i] * p[3];
        }
        return r;
    }

    private static boolean inside(float[] t, float x, float y) {
        float d1 = (x - t[2]) * (t[1] - t[3]) - (t[0] - t[2]) * (y - t[3]);
        float d2 = (x - t[4]) * (t[3] - t[5]) - (t[2] - t[4]) * (y - t[5]);
        float d3 = (x - t[0]) * (t[5] - t[1]) - (t[4] - t[0]) * (y - t[1]);
        return !((d1 < 0 || d2 < 0 || d3 < 0) && (d1 > 0 || d2 > 0 || d3 > 0));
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
