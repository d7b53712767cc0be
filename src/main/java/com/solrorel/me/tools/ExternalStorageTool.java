/*
 * Computes the app's storage directory paths once, at class load. The static block picks a root
 * under external storage when CommonTools reports it writable, otherwise the app's internal files
 * directory. Every other constant is built by string concatenation from that root.
 */
package com.solrorel.me.tools;

import android.os.Environment;
import android.util.Log;

import com.solrorel.me.MainApplication;

public class ExternalStorageTool {
	/**
	 * 缓存文件夹的路径
	 */
	public static String MainExternalStoragePath;
	/**
	 * 非隐藏的存储目录
	 */
	public static String previousPath;

	static {
		// This block must stay above the path constants below: static initializers run in source
		// order, so a constant declared earlier would be built from a still-null root.
		if (CommonTools.isExternalStorageWritable()) {
			MainExternalStoragePath = Environment.getExternalStorageDirectory().toString() + "/.Vshow/";
			previousPath = Environment.getExternalStorageDirectory().toString() + "/Vshow/";
		} else {
			// 外部存储不可用时使用应用内部目录
			MainExternalStoragePath = MainApplication.getInstance().getFilesDir().toString();
			// Here both fields point to the same directory, and unlike the external root this
			// value has no trailing slash, so suffixes such as "Record/cache/" are appended
			// directly to the directory name.
			previousPath = MainApplication.getInstance().getFilesDir().toString();
		}
		Log.e("alex","MainExternalStoragePath == " + MainExternalStoragePath);
	}
	/**
	 * Mv下载的文件夹
	 */
	public static final String MvDownloadPath = MainExternalStoragePath + "/download/mv";

	/**
	 * 视频下载的文件夹
	 */
	public static final String VideoDownloadPath = MainExternalStoragePath + "/download/video";

	/**
	 * 视频录制暂存的文件夹
	 */
	public static final String RecordCahceFilePath = MainExternalStoragePath + "Record/cache/";

	/**
	 * 视频录制完成的文件夹
	 */
	public static final String RecordFinishFilePath = MainExternalStoragePath + "Record/finish/";

	/**
	 * 照片的文件夹
	 */
	public static final String PictureFilePath = MainExternalStoragePath + "Picture/Vshow";
	/**
	 * sample 照片的文件夹
	 */
	public static final String SampleFilePath = MainExternalStoragePath + "Picture/sample/";
	/**
	 * cover 照片的文件夹
	 */
	public static final String coverFilePath = MainExternalStoragePath + "Picture/Cover/";
	/**
	 * 特效应用文件夹
	 */
	public static final String EffectsFilePath = MainExternalStoragePath + "resource/";

	/**
	 * 配乐文件夹
	 */
	public static final String MusicFilePath = EffectsFilePath + "/music/";
	/**
	 *
	 * 剪辑暂时文件夹
	 */
	public static final String encodeFilePath = MainExternalStoragePath + "encode/";
	/**
	 * 草稿箱文件夹
	 */
	public static final String draftsFilePath = MainExternalStoragePath + "drafts/";

	/**
	 * 更多音乐文件夹
	 */
	public static final String MoreMusicFilePath = EffectsFilePath+"/moremusic/";

	/**
	 * 拍摄音乐
	 */
	public static final String ShootMusicFilePath = EffectsFilePath+"/shootmusic/music/";
	public static final String ShootMusicCoverPath = EffectsFilePath+"/shootmusic/cover/";
	public static final String DownVideo = EffectsFilePath+"/video/";

}
