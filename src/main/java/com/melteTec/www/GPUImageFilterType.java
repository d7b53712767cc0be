/*
 * Defines the integer filter-type codes the factory switches on, grouped by base: input types from
 * 0, processing types from 100 and output types from 200.
 */
package com.melteTec.www;

class GPUImageFilterType{
    private static final int BASE_INPUT = 0;
    private static final int BASE_PROCESS = 100;
    private static final int BASE_OUTPUT = 200;

    //----------- INPUT
    static final int INPUT_CAMERA = BASE_INPUT;
    static final int INPUT_FILE = BASE_INPUT + 1;
    static final int INPUT_CAMERA_OES2SAMPLER2D = BASE_INPUT + 2;
    static final int INPUT_FILE_CUSTOM_DRAWING = BASE_INPUT + 3;
    /**
     * Written as a literal 117, which lies in the processing range right after COLOR_HAZE (116)
     * even though it sits under the input heading.
     */
    static final int IMAGE_SCALE_ROTATION = 117;


    //----------- OUTPUT
    static final int OUTPUT_DRAW2SCREEN = BASE_OUTPUT ;
    static final int OUTPUT_DRAW2SURFACE = BASE_OUTPUT +1;



    static final int  COLOR_CONTRAST= BASE_PROCESS;
    static final int COLOR_INVERT=BASE_PROCESS +1;
    static final int COLOR_HUE=BASE_PROCESS +2;
    static final int COLOR_GAMMA=BASE_PROCESS +3;
    static final int COLOR_BRIGHTNESS=BASE_PROCESS +4;
    static final int COLOR_SEPIA=BASE_PROCESS +5;
    static final int COLOR_GRAYSCALE=BASE_PROCESS +6;
    static final int COLOR_SHARPEN=BASE_PROCESS +7;
    static final int COLOR_SATURATION=BASE_PROCESS +8;
    static final int COLOR_EXPOSURE=BASE_PROCESS +9;
    static final int COLOR_HIGHLIGHTSHADOW=BASE_PROCESS +10;
    static final int COLOR_MONOCHROME=BASE_PROCESS +11;
    static final int COLOR_RGB=BASE_PROCESS +12;
    static final int COLOR_WHITEBALANCE=BASE_PROCESS +13;
    static final int COLOR_COLORBALANCE=BASE_PROCESS +14;
    static final int COLOR_FALSECOLOR=BASE_PROCESS +15;
    static final int COLOR_HAZE=BASE_PROCESS +16;

    /**
     * Literal 130; TONE_CURVE, BLUR_GAUSSIAN and BLUR_BILATERAL follow at 160, 180 and 181.
     */
    static final int BLEND_PICTURE=130;

    static final int TONE_CURVE=BASE_PROCESS + 60;

    static final int BLUR_GAUSSIAN=BASE_PROCESS + 80;

    static final int BLUR_BILATERAL=BASE_PROCESS + 81;

    /**
     * Equal to BASE_OUTPUT and so to OUTPUT_DRAW2SCREEN (200); the two can be told apart only by
     * which factory overload receives them.
     */
    static final int FACEPP_BEAUTIFY= BASE_OUTPUT ;

}
