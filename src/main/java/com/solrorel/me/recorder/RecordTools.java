/*
 * Decides, from the API level, the device model and OS version string, whether video should be
 * recorded and encoded through the hardware path or the software path, and whether high-resolution
 * recording is allowed. canHardEncode combines an API floor, a search of MediaCodecList for an AVC
 * encoder that accepts YUV420 semi-planar input (selectVideoCodec calling selectColorFormat), and
 * a lookup of the model and version in hardEncodeFilter. canHardRecord and
 * deviceSupportHighResolution apply only model and API checks. The class keeps no state beyond the
 * static filter arrays, so the methods can be called in any order.
 */
package com.solrorel.me.recorder;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;

public class RecordTools {
    private static String TAG = "RecordTools";
    // 在 Android 4.4 上不支持高分辨率录制的设备列表
    public static String[] deviceFilter = {
            "1201",
            "A11w",
            "A66A",
            "ASUS-ZEN PAD 1",
            "ASUS_T00G",
            "ASUS_Z007",
            "HM NOTE 1W",
            "HUAWEI Y541-U02",
            "Infinix-X551",
            "K016",
            "Lenovo A5000",
            "Lenovo A536",
            "Lenovo S850",
            "Lenovo S960",
            "Lenovo TAB 2 A7-30HC",
            "LIFETAB_S785X",
            "MITO_T777",
            "R1011",
            "S4K",
            "S4X",
            "S50D",
            "S50F",
            "S50G",
            "S5J+",
            "SM-C111",
            "SM-G313HZ",
            "SM-G355H",
            "SM-G7102",
            "SM-N900",
            "SM-N9005",
            "SM-T211",
            "SM-T315",
            "X9076",
            "Z520",
            "HIMAX POLYMER",
            "ADVAN_S5Q",
            "S4F",
            "Andromax C46B2G",
            "ACCESSGO A4E",
            "GT-I9300",
            "Coolpad A116",
            "S7",
            "Lenovo A328",
            "S50C"
    };


    /**
     * Matched as exact model strings. Each name here also appears in hardEncodeFilter with a null
     * version, and that array is the one checkPhoneForHardEncode reads.
     */
    public static String[] deviceFilterEncode = {
            "GT-I9060I",
            "GT-S7580",
            "GT-I9060",
            "GT-I8262",
            "SM-N900",
            "Coolpad E502"
    };

    // 不使用硬编的设备列表，版本为 null 时表示所有系统版本
    public static PhoneDevice[] hardEncodeFilter = {
            new PhoneDevice("GT-I9060I", null),
            new PhoneDevice("GT-S7580", null),
            new PhoneDevice("GT-I9060", null),
            new PhoneDevice("GT-I8262", null),
            new PhoneDevice("SM-N900", null),
            new PhoneDevice("Coolpad E502", null),
            new PhoneDevice("5010D", "6.0"),
            new PhoneDevice("ASUS_X008DA", "6.0"),
            new PhoneDevice("Coolpad E570", "6.0"),
            new PhoneDevice("Coolpad E580", "6.0"),
            new PhoneDevice("E1C 3G", "6.0"),
            new PhoneDevice("EVERCOSS A65", "6.0"),
            new PhoneDevice("F30", "6.0"),
            new PhoneDevice("i7", "6.0"),
            new PhoneDevice("i7A", "6.0"),
            new PhoneDevice("Infinix X510", "6.0"),
            new PhoneDevice("Infinix-X521", "6.0"),
            new PhoneDevice("Infinix-X600-LTE", "6.0"),
            new PhoneDevice("iris 820", "6.0"),
            new PhoneDevice("iris 870", "6.0"),
            new PhoneDevice("iris 870 4G", "6.0"),
            new PhoneDevice("iris702", "6.0"),
            new PhoneDevice("L50", "6.0"),
            new PhoneDevice("Lenovo A6600d40", "6.0"),
            new PhoneDevice("Lenovo A7000-a", "6.0"),
            new PhoneDevice("Lenovo A7010a48", "6.0"),
            new PhoneDevice("Lenovo A7700", "6.0"),
            new PhoneDevice("LG-K350", "6.0"),
            new PhoneDevice("M22", "6.0"),
            new PhoneDevice("R50A", "6.0"),
            new PhoneDevice("R50B", "6.0"),
            new PhoneDevice("Y12", "6.0"),
            new PhoneDevice("JERRY", "6.0"),
            new PhoneDevice("EVERCOSS A65", "6.0"),
            new PhoneDevice("LG-H502", "6.0"),
            new PhoneDevice("LG-K430", "6.0"),
            new PhoneDevice("M20i", "6.0"),
            new PhoneDevice("Primo GH6", "6.0"),
            new PhoneDevice("LG-D690", "5.0.2"),
            new PhoneDevice("LG-H502", "5.0.1"),
            new PhoneDevice("LG-K130", "5.1.1"),
            new PhoneDevice("Infinix_X601_LTE", "6.0"),
            new PhoneDevice("PixelV1", "6.0"),
            new PhoneDevice("ZTE BLADE A610", "6.0"),
            new PhoneDevice("ASUS_Z007", "4.4.3"),
            new PhoneDevice("SM-G313HZ", "4.4.2")
    };



    /**
     * 是否能够使用硬编录制视频
     * @return true 硬编录制，false软编录制
     */
    public static boolean canHardRecord() {
        // JELLY_BEAN_MR1 is API 17, so the hardware path needs API 18 or higher and must also pass
        // the model check.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && checkPhoneForHardRecord())
            return true;
        else
            return false;
    }

    /**
     * Blocks only one model, and only when it runs on LOLLIPOP_MR1 (API 22). That model on any
     * other API level passes, as does every other model on any level. The comparison ignores case,
     * so lowercasing first changes nothing.
     */
    private static boolean checkPhoneForHardRecord() {
        String model = CommonTools.getModel().toLowerCase();
        if(model.equalsIgnoreCase("SM-G531H") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            return false;

        return true;
    }

    /**
     * 是否能够使用硬编编码视频
     * @return true 硬编，false软编
     */
    public static boolean canHardEncode() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && checkPhoneForHardEncode())
            return true;
        else
            return false;
    }

    /**
     * The encoder check runs first; the model and version filter is consulted only after an AVC
     * encoder with semi-planar input has been found. Example: model "I7" on OS version "6.0"
     * lowercases to "i7", matches the entry ("i7", "6.0") and returns false. The same model on
     * "6.0.1" matches no entry and returns true.
     */
    private static boolean checkPhoneForHardEncode() {
        if (selectVideoCodec() != null)
        {
            String model = CommonTools.getModel().toLowerCase();
            String osVersion = CommonTools.getOsVersion();
            Logger.d("VideoEditNewActivity", "checkPhoneForHardEncode " + model + "  " + osVersion);
            for (PhoneDevice deviceCode : hardEncodeFilter) {
                // Model names are compared case-insensitively because both sides are lowercased.
                // Versions are compared as exact strings, with no prefix matching. A null entry
                // version matches every OS version.
                if (model.equals(deviceCode.deviceName.toLowerCase())
                        && (deviceCode.androidVersion == null || osVersion.equals(deviceCode.androidVersion))) {
                    return false;
                }
            }
            return true;
        } else {
            // This branch is also reached when enumerating codecs throws, because selectVideoCodec
            // turns any Throwable into null.
            Log.e(TAG, "Unable to find an appropriate codec for ");
            return false;
        }
    }

    /**
     * Writes 1 for true and 0 for false to the secure setting "lock_pattern_autolock". Writing
     * Settings.Secure needs a system-level permission; without it the platform throws
     * SecurityException, and nothing here catches it.
     */
    public static void enableLockScreen(boolean enable, Context context) {
        int finish;
        if (enable) finish = 1;
        else finish = 0;
        Settings.Secure.putInt(context.getContentResolver(), "lock_pattern_autolock", finish);
    }

    /**
     * Returns true on every API level except KITKAT. On KITKAT it returns false only when the
     * model exactly equals an entry in deviceFilter. This check is case-sensitive, unlike the
     * hard-encode filter.
     */
    public static boolean deviceSupportHighResolution() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String model = CommonTools.getModel();
            for (String deviceCode : deviceFilter) {
                if (model.equals(deviceCode))
                    return false;
            }
        }
        return true;
    }



    /**
     * Pairs a model name with an OS version string for hardEncodeFilter. The fields are public and
     * mutable.
     */
    public static class PhoneDevice {
        public PhoneDevice(String name, String version) {
            deviceName = name;
            androidVersion = version;
        }
        public String deviceName;
        public String androidVersion;
    }



    // 查找支持 video/avc 硬编码的编码器
    private static MediaCodecInfo selectVideoCodec() {
        // Any Throwable raised while querying codecs returns null, so callers see "no usable
        // encoder" rather than an exception.
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            // Codecs are scanned in list order. The first encoder that lists video/avc and accepts
            // semi-planar YUV420 wins, and later candidates are never inspected.
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                // Decoders can also list video/avc, so they are skipped here to return only
                // encoders.
                if (!codecInfo.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase("video/avc")) {
                        int c = selectColorFormat(codecInfo, "video/avc");
                        // selectColorFormat returns 0 when the format is absent, and the
                        // semi-planar constant is positive, so a result above 0 means the format
                        // was found.
                        if (c > 0) {
                            return codecInfo;
                        }
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * Accepts only COLOR_FormatYUV420SemiPlanar. If the codec lists it for mimeType, that constant
     * is returned; otherwise 0 is returned and the miss is logged. Any other color format the
     * codec offers is ignored.
     */
    private static final int selectColorFormat(MediaCodecInfo codecInfo,
                                               String mimeType) {
        int colorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                .getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = format;
                break;
            }
        }

        if (colorFormat == 0) {
            Logger.i("recordTools ",
                    "couldn't find a good color format for " + codecInfo.getName()
                            + " / " + mimeType);
        }

        return colorFormat;
    }
}
