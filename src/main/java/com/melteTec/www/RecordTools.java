/*
 * Decides from API level and device model whether recording, hardware encoding and high-resolution
 * capture may be used, and can switch the lock-pattern setting. canHardRecord and canHardEncode
 * each need API 18 or newer plus a per-device check, while deviceSupportHighResolution matches the
 * model against deviceFilter only on API 19. selectVideoCodec walks the system codec list and uses
 * selectColorFormat to accept the first H.264 encoder offering YUV420 semi-planar input. All
 * methods are static and read only Build values, Tools.getDeviceName and the static tables, so
 * they can be called in any order.
 */
package com.melteTec.www;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class RecordTools {
	
	private static String TAG = "RecordTools";
	/**
	 * 判断sdk >= 18 和设备是否为SM-G531H (API 22)
	 * @return true 可以硬编码录制
	 */
	public static boolean canHardRecord(){
		// JELLY_BEAN_MR1 is API 17, so the strict comparison admits API 18 and above. An SM-G531H
		// on API 22 still gets false through checkPhoneForHardRecord.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1&&checkPhoneForHardRecord()){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断手机是否是SM-G531H且API为22。
	 * @return false 表示不能硬编码，反之亦然。
	 */
	private static boolean checkPhoneForHardRecord(){
		
		// Both sides are lower-cased, so the model match ignores case: a device name of "sm-g531h"
		// still matches.
		String phoneType = Tools.getDeviceName().toLowerCase();
		int androidVersionApi = Build.VERSION.SDK_INT;
		if (phoneType.equals("SM-G531H".toLowerCase())&&androidVersionApi==22) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return false代表不能使用硬件编码，true代表可以使用硬件编码
	 */
	public static boolean canHardEncode(){
		// Uses the same API 18 floor as canHardRecord. Because checkPhoneForHardEncode returns
		// true, the result rests on the API level alone.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1&&checkPhoneForHardEncode()){
			return true;
		}
		return false;
	}

	private static boolean checkPhoneForHardEncode() {
			return true;
	}

	/*
	 * 关闭或者开启安全锁
	 */
	public static void enableLockScreen(boolean isEnable,Context context){
		// Writes 1 or 0 to the secure LOCK_PATTERN_ENABLED setting through the context's content
		// resolver. The old value is not read back.
		android.provider.Settings.Secure.putInt( context.getContentResolver(),
				android.provider.Settings.Secure.LOCK_PATTERN_ENABLED,
				isEnable ? 1 : 0);
	}
	
    /**
     * Model names that deviceSupportHighResolution checks on API 19; a match must be exact,
     * including case.
     */
    public static String[] deviceFilter = {"1201","A11w","A66A","ASUS-ZEN PAD 1","ASUS_T00G",
        "ASUS_Z007","HM NOTE 1W","HUAWEI Y541-U02","Infinix-X551","K016","Lenovo A5000",
        "Lenovo A536","Lenovo S850","Lenovo S960","Lenovo TAB 2 A7-30HC","LIFETAB_S785X",
        "MITO_T777","R1011","S4K","S4X","S50D","S50F","S50G","S5J+","SM-C111","SM-G313HZ",
        "SM-G355H","SM-G7102","SM-N900","SM-N9005","SM-T211","SM-T315","X9076","Z520",
        "HIMAX POLYMER","ADVAN_S5Q","S4F","Andromax C46B2G","ACCESSGO A4E","GT-I9300",
        "Coolpad A116","S7","Lenovo A328","S50C"};

/**
 * Pairs a model name with an Android release string. Entries in hardEncodeFilter give either null
 * or a release such as "6.0" or "5.1.1".
 */
public static class PhoneDevice{
public String deviceName;
public String androidVersion;

public PhoneDevice(String deviceName,String androidVersion){
this.deviceName = deviceName;
this.androidVersion = androidVersion;
}
}


public static String[] deviceFilterEncode = {  "GT-I9060I", "GT-S7580", "GT-I9060", "GT-I8262", "SM-N900","Coolpad E502"};

/**
 * Model and release pairs; the first six carry a null release and repeat the names in
 * deviceFilterEncode.
 */
public static PhoneDevice[] hardEncodeFilter = new PhoneDevice[]{
new PhoneDevice("GT-I9060I",null),new PhoneDevice("GT-S7580",null),new PhoneDevice("GT-I9060",null),new PhoneDevice("GT-I8262",null),new PhoneDevice("SM-N900",null),
new PhoneDevice("Coolpad E502",null),new PhoneDevice("5010D", "6.0"), new PhoneDevice("ASUS_X008DA", "6.0"), new PhoneDevice("Coolpad E570", "6.0"),
new PhoneDevice("Coolpad E580", "6.0"), new PhoneDevice("E1C 3G", "6.0"), new PhoneDevice("EVERCOSS A65", "6.0"), new PhoneDevice("F30", "6.0"),
new PhoneDevice("i7", "6.0"), new PhoneDevice("i7A", "6.0"), new PhoneDevice("Infinix X510", "6.0"), new PhoneDevice("Infinix-X521", "6.0"),
new PhoneDevice("Infinix-X600-LTE", "6.0"), new PhoneDevice("iris 820", "6.0"), new PhoneDevice("iris 870", "6.0"), new PhoneDevice("iris 870 4G", "6.0"),
new PhoneDevice("iris702", "6.0"), new PhoneDevice("L50", "6.0"), new PhoneDevice("Lenovo A6600d40", "6.0"), new PhoneDevice("Lenovo A7000-a", "6.0"),
new PhoneDevice("Lenovo A7010a48", "6.0"), new PhoneDevice("Lenovo A7700", "6.0"), new PhoneDevice("LG-K350", "6.0"), new PhoneDevice("M22", "6.0"),
new PhoneDevice("R50A", "6.0"), new PhoneDevice("R50B", "6.0"), new PhoneDevice("Y12", "6.0"), new PhoneDevice("JERRY", "6.0"),
new PhoneDevice("EVERCOSS A65", "6.0"), new PhoneDevice("LG-H502", "6.0"), new PhoneDevice("LG-K430", "6.0"), new PhoneDevice("M20i", "6.0"),
new PhoneDevice("Primo GH6", "6.0"), new PhoneDevice("LG-D690", "5.0.2"), new PhoneDevice("LG-H502", "5.0.1"), new PhoneDevice("LG-K130", "5.1.1"),
new PhoneDevice("Infinix_X601_LTE", "6.0"), new PhoneDevice("PixelV1", "6.0"), new PhoneDevice("ZTE BLADE A610", "6.0"),};


/**
 * Returns false only when SDK_INT is exactly 19 and the device name equals a deviceFilter entry.
 * For example, an SM-T211 gets false on API 19 and true on API 21.
 */
public static boolean deviceSupportHighResolution(){
/**
* 在API 19上，deviceFilter中的设备不支持高分辨率
*/
int androidVersion = Build.VERSION.SDK_INT;

if(androidVersion == 19){
String deviceName = Tools.getDeviceName();
for (String name : deviceFilter) {
	if (deviceName.equals(name)){
		return false;
	}
}

}
return true;
}

/**
 * Returns the first encoder, in MediaCodecList order, that lists video/avc and accepts
 * COLOR_FormatYUV420SemiPlanar. It returns null when none does or when any call throws.
 */
private static MediaCodecInfo selectVideoCodec() {

try{
int numCodecs = MediaCodecList.getCodecCount();

// Iterate through the list of codecs looking for an H.264 encoder
// with a usable color format. Return the first one found.
for (int i = 0; i < numCodecs; i++) {

MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

if (!codecInfo.isEncoder()) {
continue;
}

String[] types = codecInfo.getSupportedTypes();

for (int j = 0; j < types.length; j++) {

	if (types[j].equalsIgnoreCase("video/avc")) {
		/**校验编码格式，支持COLOR_FormatYUV420SemiPlanar就返回该编码器*/
		if(selectColorFormat(codecInfo,"video/avc")>0)
		{
			return codecInfo;
		}

	}
}
}

return null;
}
catch (Throwable e)
{
// Any Throwable from the codec queries is swallowed and reported as no codec.
return null;
}
}

/**
 * Scans the encoder's color formats for the mime type and returns COLOR_FormatYUV420SemiPlanar
 * when it is listed; otherwise it logs the codec name and returns 0.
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
Log.e("recordTools ", "couldn't find a good color format for "
		+ codecInfo.getName() + " / " + mimeType);
}

return colorFormat;
}
}
