/*
 * Builds GL ES 2.0 shader programs and creates textures on whatever GL context is current on the
 * calling thread. loadProgram compiles both shaders through loadShader and links them. On any
 * failure it returns 0 after deleting what it created, so callers test the result for 0. Each
 * texture maker generates one texture name, binds it, and gives it linear filtering and edge
 * clamping through setTextureParameters. The camera maker unbinds its texture at the end, while
 * the 2D makers leave theirs bound to GL_TEXTURE_2D.
 */
package com.melteTec.www;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader programs and textures; every call needs a current GL context.
 */
class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";

    /** The linked program, or 0 when a shader does not compile or the program does not link. */
    static int loadProgram(String vertexShader, String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragment == 0) {
            // The vertex shader has already compiled, so it is deleted here; without this it would
            // be left behind whenever the fragment shader fails.
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shaders can be deleted once attached, because GL only marks them and frees them together
        // with the program, so a linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            // A program that fails to link is deleted, so a 0 result leaves no GL object behind.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            // The info log is read before the shader is deleted, since the log belongs to the
            // shader object.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** An external texture that a camera SurfaceTexture can stream into. */
    static int initTexture4Camera() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Unlike the 2D makers, this one leaves no texture bound to the external target when it
        // returns.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    /** A 2D texture holding the bitmap; the bitmap can be recycled afterwards. */
    static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        // Uploads only mip level 0, with the format GLUtils takes from the bitmap; this matches
        // the GL_LINEAR minifying filter, which needs no mipmaps.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /** A 2D texture of the given size without content, as the target of a frame buffer. */
    static int createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // A null pixel pointer allocates storage without filling it, at 4 bytes per RGBA pixel;
        // for example, 1080 by 1920 takes 8,294,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        return textures[0];
    }

    /**
     * Linear filtering without mipmaps and edge clamping on both axes are the settings external
     * OES textures accept, and under GL ES 2.0 they also let 2D textures have sizes that are not
     * powers of two.
     */
    private static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    static void deleteTexture(int textureId) {
        // GL names no texture with 0, so 0 and negative ids are skipped rather than passed to
        // glDeleteTextures.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
