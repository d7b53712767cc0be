/*
 * Maps an integer filter type from GPUImageFilterType to a new filter object, returning null when
 * the type has no case. The one-argument overload builds filters that carry their own shaders or,
 * for blending, a fixed shader pair written here. The three-argument overload passes
 * caller-supplied vertex and fragment shader source to the filter's constructor. The two overloads
 * cover different sets of types and share only BLEND_PICTURE and the value 200, so the same number
 * can give a different filter, or null, depending on which overload is called. Nothing is cached:
 * each call constructs a fresh object.
 */
package com.melteTec.www;

/**
 * Filter create factory.
 */
class GPUImageFilterFactory {

    /**
     * 创建滤镜，用于无参数状态
     * @param filterType 滤镜类型
     * @return 如果不能识别滤镜类型，则返回空
     */
    public static GPUImageFilter createFilter(int filterType){
        // Stays null for any type without a case below, including every COLOR_, TONE_CURVE and
        // BLUR_ type, which only the three-argument overload builds.
        GPUImageFilter filter = null;
        // A switch on compile-time constants needs distinct case values, so adding a type whose
        // value collides with one already listed here fails to compile.
        switch (filterType){
            case GPUImageFilterType.INPUT_CAMERA_OES2SAMPLER2D:
                filter =  new GPUImageFilterOES2Sampler2D();
                break;
            case GPUImageFilterType.IMAGE_SCALE_ROTATION:
                filter = new GPUImageFilterRotation();
                break;
            case GPUImageFilterType.BLEND_PICTURE:
                // The vertex shader adds the param values to texture coordinates, so they are in
                // the same 0-to-1 units: (image width, image height, position x, position y). The
                // offset makes the point (posX, posY) of the first texture sample the centre
                // (width/2, height/2) of the second. For example, width 0.5, height 0.5 and pos
                // (0.5, 0.5) send coordinate (0.5, 0.5) to (0.5 + 0.25 - 0.5, 0.25 + 0.5 - 0.5) =
                // (0.25, 0.25). The fragment shader mixes each channel of the second texture over
                // the first by the second texture's alpha, and forces output alpha to 1.
                filter = new GPUImageFilterBlendPictures(
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform vec4 param;\n" +
                        "varying vec2 texture2Coordinae;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
                        "    float imageWidth = param.x;\n" +
                        "    float imageHeight = param.y;\n" +
                        "    float posX = param.z;\n" +
                        "    float posY = param.w;\n" +
                        "    float texture2CoordinaeX = textureCoordinate.x + imageWidth / 2.0 - posX;\n" +
                        "    float texture2CoordinaeY = imageHeight / 2.0 + (textureCoordinate.y - posY);\n" +
                        "    texture2Coordinae = vec2(texture2CoordinaeX, texture2CoordinaeY);\n" +
                        "}",
                        "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "varying mediump vec2 textureCoordinate;\n" +
                        "varying vec2 texture2Coordinae;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    mediump vec4 dest;\n" +
                        "    float alpha = texture2D(inputImageTexture2, texture2Coordinae).a;\n" +
                        "    dest.r = texture2D(inputImageTexture2, texture2Coordinae).r * alpha + texture2D(inputImageTexture, textureCoordinate).r * (1.0 - alpha);\n" +
                        "    dest.g = texture2D(inputImageTexture2, texture2Coordinae).g * alpha + texture2D(inputImageTexture, textureCoordinate).g * (1.0 - alpha);\n" +
                        "    dest.b = texture2D(inputImageTexture2, texture2Coordinae).b * alpha + texture2D(inputImageTexture, textureCoordinate).b * (1.0 - alpha);\n" +
                        "    dest.a = 1.0;\n" +
                        "    gl_FragColor = dest;\n" +
                        "}");
                break;
            // OUTPUT_DRAW2SCREEN is 200, the same value as FACEPP_BEAUTIFY, so a request for the
            // beauty type through this overload returns the screen output filter.
            case GPUImageFilterType.OUTPUT_DRAW2SCREEN:
                filter = new GPUImageFilterOutput2Screen();
                break;
            case GPUImageFilterType.OUTPUT_DRAW2SURFACE:
                filter = new GPUImageFilterOutput2Surface();
                break;
        }
        // A null result means the type was not one of the five handled here; no exception is
        // raised.
        return filter;

    }

    /**
     * 创建滤镜,用于自定义状态
     * @param filterType 滤镜类型
     * @param vertexShader 顶点着色器
     * @param fragmentShader 片元着色器
     * @return 如果不能识别滤镜类型，则返回空
     */
    static GPUImageFilter createFilter(int filterType, String vertexShader, String fragmentShader){
        // Same null default: the INPUT_ types, IMAGE_SCALE_ROTATION and OUTPUT_DRAW2SURFACE have
        // no case in this overload.
        GPUImageFilter filter = null;
        switch (filterType){
            case GPUImageFilterType.COLOR_CONTRAST:
                filter =  new GPUImageFilterColorContrast(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_INVERT:
                filter = new GPUImageFilterColorInvert(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_HUE:
                filter = new GPUImageFilterColorHue(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_GAMMA:
                filter = new GPUImageFilterColorGamma(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_BRIGHTNESS:
                filter = new GPUImageFilterColorBrightness(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_SEPIA:
                filter = new GPUImageFilterColorSepia(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_GRAYSCALE:
                filter = new GPUImageFilterColorGrayScale(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_SHARPEN:
                filter = new GPUImageFilterColorSharpen(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_SATURATION:
                filter = new GPUImageFilterColorSaturation(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_EXPOSURE:
                filter = new GPUImageFilterColorExposure(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_HIGHLIGHTSHADOW:
                filter = new GPUImageFilterColorHighlightShadow(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_MONOCHROME:
                filter = new GPUImageFilterColorMonochrome(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_RGB:
                filter = new GPUImageFilterColorRGB(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_WHITEBALANCE:
                filter = new GPUImageFilterColorWhiteBalance(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_COLORBALANCE:
                filter = new GPUImageFilterColorBalance(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_FALSECOLOR:
                filter = new GPUImageFilterColorFalse(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.COLOR_HAZE:
                filter = new GPUImageFilterColorHaze(vertexShader, fragmentShader);
                break;
            // Unlike the one-argument overload, the blend filter here gets the caller's shaders
            // instead of the built-in blending pair.
            case GPUImageFilterType.BLEND_PICTURE:
                filter = new GPUImageFilterBlendPictures( vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.TONE_CURVE:
                filter = new GPUImageFilterToneCurve(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.BLUR_GAUSSIAN:
                filter = new GPUImageFilterBlurGaussian(vertexShader, fragmentShader);
                break;
            case GPUImageFilterType.BLUR_BILATERAL:
                filter = new GPUImageFilterBlurBilateral(vertexShader, fragmentShader);
                break;
            // Matches the value 200 because FACEPP_BEAUTIFY equals BASE_OUTPUT; in this overload
            // no output type competes for that value.
            case GPUImageFilterType.FACEPP_BEAUTIFY:
                filter = new GPUImageFilterBeauty(vertexShader, fragmentShader);
                break;
        }
        // Callers must check for null, since an unmatched type falls through the switch without
        // throwing.
        return filter;

    }
}
