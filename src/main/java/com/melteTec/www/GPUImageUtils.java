/*
 * Holds shared constants for the GPU image filter code. These are filter add and remove modes,
 * integer parameter codes, string keys for filter parameters, two GLSL ES shader pairs that
 * alpha-blend a second texture over the input frame, a full-screen quad with its texture
 * coordinates, and two float tables. HPRecorder.onSetShader compares the mode entry of its bundle
 * against the filter mode codes.
 */
package com.melteTec.www;

class GPUImageUtils {

    /**
     * Number of floats in VERCOORD and in TEXCOORD: four vertices with two components each.
     */
    static final int COORD_COUNT = 8;

    /**
     * Mode codes compared against the "mode" entry in HPRecorder.onSetShader.
     */
    static final int FILTER_ADD_MODE_REPLACE = 0;
    static final int FILTER_ADD_MODE_SUPERPOSE = 1;
    static final int FILTER_REMOVE_MODE_SUPERPOSE = 2;

    /**
     * Plain int codes numbered upward from 1. Nothing here ties a code to a value type, so whoever
     * passes one must pair it with the value its receiver expects.
     */
    static final int PARAM_ENLARGE_EYE = 1;
    static final int PARAM_SHRINK_FACE = 2;
    static final int PARAM_BRIGHTNESS = 3;
    static final int PARAM_DENOISE = 4;
    static final int PARAM_ADD_PINK = 5;
    static final int PARAM_SET_CONTEXT = 6;
    static final int PARAM_SET_ORIENTATION = 7;
    static final int PARAM_SET_BEAUTY_MODEL = 8;
    static final int PARAM_SET_FACE_MODEL = 9;
    static final int PARAM_CHANGE_STICKER = 10;
    static final int PARAM_DISABLE_STICKER = 11;
    static final int PARAM_INPUT_WIDTH = 12;
    static final int PARAM_INPUT_HEIGHT = 13;
    static final int PARAM_OUTPUT_WIDTH = 14;
    static final int PARAM_OUTPUT_HEIGHT = 15;
    static final int PARAM_OFFSET_X = 16;
    static final int PARAM_OFFSET_Y = 17;
    static final int PARAM_PIC_FPS = 18;
    static final int PARAM_PIC_COUNT = 19;
    static final int PARAM_LOOP_COUNT = 20;
    static final int PARAM_RESPATH = 21;
    static final int PARAM_SUBPATH = 22;
    static final int PARAM_MAINPATH = 23;
    static final int PARAM_CALLBACK = 24;
    static final int PARAM_RECONG_RECTW = 25;
    static final int PARAM_RECONG_RECTH = 26;
    static final int PARAM_CAMERA_ID = 27;
    static final int PARAM_CAMERA_ROTATION = 29;
    static final int PARAM_SET_CALLBACK = 29;
    static final int PARAM_SET_ROTATION = 30;
    static final int PARAM_SET_XSCALE = 31;
    static final int PARAM_SET_YSCALE = 32;
    /**
     * Holds the same string as GAUSSIAN_BLUR_SIZE further down, so the two are interchangeable as
     * keys.
     */
    static final String PARAM_GAUSSIAN_BLUR_SIZE
            = "gaussianBlurSize";
    /**
     * SHADER_DISTANCE_NORMALIZATION_FACTOR and NORMALIZATION_FACTOR hold this same string, so all
     * three match wherever key strings are compared.
     */
    static final String PARAM_DISTANCE_NORMALIZATION_FACTOR
            = "distanceNormalizationFactor";

    static final String SHADER_DISTANCE_NORMALIZATION_FACTOR = "distanceNormalizationFactor";
    /**
     * These share their strings with TEXEL_WIDTH_OFFSET and TEXEL_HEIGHT_OFFSET further down.
     */
    static final String SHADER_TEXEL_WIDTH_OFFSET = "texelWidthOffset";
    static final String SHADER_TEXEL_HEIGHT_OFFSET = "texelHeightOffset";

    static final float VALUE_GAUSSIAN_BLUR_SIZE = 3.0f;

    static final String NORMALIZATION_FACTOR = "distanceNormalizationFactor";
    static final String IMAGE_WIDTH_FACTOR   = "imageWidthFactor";
    static final String IMAGE_HEIGHT_FACTOR  = "imageHeightFactor";
    static final String INTENSITY            = "intensity";

    //-----------------------------------------
    static final String GAUSSIAN_BLUR_SIZE = "gaussianBlurSize";

    static final String BRIGHTNESS = "brightness";

    static final String CONTRAST = "contrast";

    static final String EXPOSURE = "exposure";

    static final String GAMMA = "gamma";

    static final String COLOR = "color";

    static final String RED = "red";
    static final String GREEN = "green";
    static final String BLUE = "blue";

    static final String SATURATION = "saturation";

    static final String SHARPENESS = "sharpeness";

    static final String FIRST_COLOR = "firstcolor";
    static final String SECOND_COLOR = "secondcolor";

    static final float TEMPERATURE_BASE = 5000.0f;
    static final float HUEADJUST_BASE = 90.0f;
    static final String TEMPERATURE = "temperature";
    static final String TINT = "tint";
    static final String HUEADJUST = "hueAdjust";
    static final String COLORMATRIX = "colormatrix";

    static final String SHADOWS_SHIFT = "shadowsShift";
    static final String HIGHLIGHTS_SHIFT = "highlightsShift";
    static final String MIDTONES_SHIFT = "midtonesShift";
    static final String SHADOWS = "shadows";
    static final String HIGHLIGHTS = "highlights";

    static final String SETHUE = "setHue";
    static final String SLOPE = "slope";
    static final String DISTANCE = "distance";

    static final String TEXEL_WIDTH_OFFSET = "texelWidthOffset";
    static final String TEXEL_HEIGHT_OFFSET = "texelHeightOffset";

    static final String PRESERVE_LUMINOSITY = "preserveLuminosity";

    /**
     * Passes the quad position through and emits two texture coordinates: the input coordinate
     * unchanged, and a copy whose x is mirrored as imgWidth minus x. With imgWidth 1.0, an input x
     * of 0.25 samples the second texture at 0.75.
     */
    static final String _SHADER_VERTEX_PICTURE1 = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform mediump float imgWidth;\n"
            + "varying mediump vec2 texture2Coordinate;\n"
            + "void main()\n"
            + "{\n"
            + "   gl_Position = position;\n"
            + "   textureCoordinate = inputTextureCoordinate.xy;\n"
            + "   mediump float coor = imgWidth - inputTextureCoordinate.x;\n"
            + "   texture2Coordinate = vec2(coor, inputTextureCoordinate.y);\n"
            + "}";

    /**
     * Reads the second texture's alpha at the mirrored coordinate and mixes each colour channel as
     * overlay times alpha plus input times one minus alpha. Alpha 1 shows only the overlay and
     * alpha 0 only the input, and output alpha is forced to 1; every float carries its own mediump
     * qualifier since no default precision is declared.
     */
    static final String _SHADER_FRAGMENT_PICTURE1 = ""
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "varying mediump vec2 texture2Coordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    mediump vec4 dest;\n"
            + "    mediump float alpha = texture2D(inputImageTexture2, texture2Coordinate).a;\n"
            + "    dest.r = texture2D(inputImageTexture2, texture2Coordinate).r * alpha + texture2D(inputImageTexture, textureCoordinate).r * (1.0 - alpha);\n"
            + "    dest.g = texture2D(inputImageTexture2, texture2Coordinate).g * alpha + texture2D(inputImageTexture, textureCoordinate).g * (1.0 - alpha);\n"
            + "    dest.b = texture2D(inputImageTexture2, texture2Coordinate).b * alpha + texture2D(inputImageTexture, textureCoordinate).b * (1.0 - alpha);\n"
            + "    dest.a = 1.0;\n"
            + "    gl_FragColor = dest;\n"
            + "}";

    /**
     * The vec4 uniform param packs image width, image height, posX and posY, and the second
     * coordinate is offset so the point (posX, posY) samples the second texture at (width/2,
     * height/2). With width and height 0.5 and pos (0.5, 0.5), input (0.75, 0.5) maps to (0.5,
     * 0.25).
     */
    static final String _SHADER_VERTEX_PICTURE
            = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform vec4 param;\n"
            + "varying vec2 texture2Coordinae;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (inputTextureCoordinate).xy;\n"
            + "    float imageWidth = param.x;\n"
            + "    float imageHeight = param.y;\n"
            + "    float posX = param.z;\n"
            + "    float posY = param.w;\n"
            + "    float texture2CoordinaeX = textureCoordinate.x + imageWidth / 2.0 - posX;\n"
            + "    float texture2CoordinaeY = imageHeight / 2.0 + (textureCoordinate.y - posY);\n"
            + "    texture2Coordinae = vec2(texture2CoordinaeX, texture2CoordinaeY);\n"
            + "}";

    /**
     * Uses the same alpha blend as _SHADER_FRAGMENT_PICTURE1 but declares a default mediump float
     * precision. The varying texture2Coordinae must be spelled identically here and in
     * _SHADER_VERTEX_PICTURE, because GLSL links varyings by name.
     */
    static final String _SHADER_FRAGMENT_PICTURE
            = "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "varying vec2 texture2Coordinae;\n"
            + "void main()\n"
            + "{\n"
            + "    mediump vec4 dest;\n"
            + "    float alpha = texture2D(inputImageTexture2, texture2Coordinae).a;\n"
            + "    dest.r = texture2D(inputImageTexture2, texture2Coordinae).r * alpha + texture2D(inputImageTexture, textureCoordinate).r * (1.0 - alpha);\n"
            + "    dest.g = texture2D(inputImageTexture2, texture2Coordinae).g * alpha + texture2D(inputImageTexture, textureCoordinate).g * (1.0 - alpha);\n"
            + "    dest.b = texture2D(inputImageTexture2, texture2Coordinae).b * alpha + texture2D(inputImageTexture, textureCoordinate).b * (1.0 - alpha);\n"
            + "    dest.a = 1.0;\n"
            + "    gl_FragColor = dest;\n"
            + "}";

    /**
     * Clip-space corners of a full-screen quad in the order bottom-left, bottom-right, top-left,
     * top-right, which is the order a triangle strip needs to cover the screen with two triangles.
     */
    static final float[] VERCOORD = {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,
    };
    /**
     * Texture coordinates for the same four corners, spanning the whole texture from 0 to 1 on
     * both axes.
     */
    static final float[] TEXCOORD = {
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,
    };

    /**
     * Static but not final, so any code that writes into this array changes the value for every
     * later reader.
     */
    static float[] MONOCHROME_COLOR = {
            0.6f, 0.45f, 0.3f, 1.0f
    };

    /**
     * Sixteen values laid out as four rows of four. The last row and last column are zero apart
     * from 1.0 in the corner, so under either matrix order the fourth component passes through and
     * never feeds the first three.
     */
    static float[] SEPIA_COLOR_MATRIX = new float[] {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0000f, 0.0000f, 0.0000f, 1.0f
    };
}
