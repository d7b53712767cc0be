/*
 * Scans the device's external image store for JPEG photos and groups them into albums keyed by
 * bucket id. getBuckets is the entry point: it runs a scan on the first call or whenever rescan is
 * true, then returns the cached albums with each one's list sorted. A scan first fills the
 * thumbnail map from the thumbnail table, then reads every image row, filters it and attaches the
 * thumbnail path found under that image's id. One shared instance holds the thumbnail map, the
 * albums and the loaded flag, so every caller sees the same cached results.
 */
package com.solrorel.me.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MediaBucketBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalMediaLoader {
	final String tag = getClass().getSimpleName();
	/**
	 * Created once by getInstance; the state below lives as long as the process.
	 */
	private static LocalMediaLoader instance;

	Context context;
	ContentResolver resolver;
	private BitmapFactory.Options decodeOptions;

	/**
	 * Maps an original image id, as a decimal string, to its thumbnail file path. It is not
	 * cleared between scans, so entries build up and are only overwritten for the same id.
	 */
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

	List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	HashMap<String, MediaBucketBean> buckets = new HashMap<String, MediaBucketBean>();

	/**
	 * Set after the first full scan so that getBuckets(false) can reuse the cached albums.
	 */
	boolean loaded = false;

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static LocalMediaLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LocalMediaLoader();
			instance.init(context);
		}
		return instance;
	}

	private LocalMediaLoader() {

	}

	private void init(Context context) {
		if (this.context == null) {
			this.context = context;
			resolver = context.getContentResolver();
			decodeOptions = new BitmapFactory.Options();
			// With bounds-only decoding, decodeFile reads just the header and fills outMimeType
			// without building a bitmap, so checking the type stays cheap.
			decodeOptions.inJustDecodeBounds = true;
		}
	}

	// 加载缩略图
	private void loadThumbnails() {
		// 加载的列数据
		String[] projection = { MediaStore.Images.Thumbnails._ID, // 三个字段 微缩图的id
																	// 微缩图对应的原图
																	// 微缩图地址
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		// 查询结果
		Cursor thumbCursor = resolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		// A null cursor leaves the thumbnail map as it was, and images then get null thumbnail
		// paths.
		if (thumbCursor != null) {
			readThumbnails(thumbCursor);
		}

	}

	/**
	 * 读取微缩图，微缩图有自己的ID，并通过IMAGE_ID属性对应于原图图像的ID。
	 * 
	 * @param thumbCursor
	 */
	private void readThumbnails(Cursor thumbCursor) {
		if (thumbCursor.moveToFirst()) {
			int id = thumbCursor
					.getColumnIndex(MediaStore.Images.Thumbnails._ID);
			int imageId = thumbCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int thumAbsPath = thumbCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			do {
				int thumbId = thumbCursor.getInt(id); // 微缩图ID
				int originId = thumbCursor.getInt(imageId); // 微缩图对应的原图像ID
				String data = thumbCursor.getString(thumAbsPath); // 微缩图所在地址
				// The key is built from IMAGE_ID, not the thumbnail's own id, so scanMedia can
				// look it up with the image row's _ID.
				thumbnailPaths.put("" + originId, data);
			} while (thumbCursor.moveToNext());
		}
		thumbCursor.close();
	}

	private void scanMedia() {
		long time = System.currentTimeMillis();
		// Albums are rebuilt from scratch on each scan, unlike the thumbnail map.
		buckets.clear();

		loadThumbnails();

		String idColumn = MediaStore.Images.Media._ID;
		String pathColumn = MediaStore.Images.Media.DATA;
		String nameColumn = MediaStore.Images.Media.DISPLAY_NAME;
		String sizeColumn = MediaStore.Images.Media.SIZE;
		String bucketColumn = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		String bucketIdColumn = MediaStore.Images.Media.BUCKET_ID;
		String timeColumn = MediaStore.Images.Media.DATE_ADDED;

		String[] columns = { idColumn, bucketIdColumn, pathColumn, nameColumn,
				sizeColumn, bucketColumn, timeColumn };

		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int pathCol = cursor.getColumnIndexOrThrow(pathColumn);
			int nameCol = cursor.getColumnIndexOrThrow(nameColumn);
			int idCol = cursor.getColumnIndexOrThrow(idColumn);
			int sizeCol = cursor.getColumnIndexOrThrow(sizeColumn);

			int timeCol = cursor.getColumnIndexOrThrow(timeColumn);
			int bucketCol = cursor.getColumnIndexOrThrow(bucketColumn);
			int bucketIdCol = cursor.getColumnIndexOrThrow(bucketIdColumn);

			int totalNum = cursor.getCount();
			do {
				String id = cursor.getString(idCol);
				String path = null;
				String name = cursor.getString(nameCol);
				String path2 = cursor.getString(pathCol);
				long size = cursor.getLong(sizeCol);
				long time2 = cursor.getLong(timeCol);
				String bucketName = cursor.getString(bucketCol);
				String bucketId = cursor.getString(bucketIdCol);
				path = path2;

				// A row is kept only if its name ends in .jpg in any letter case and its file
				// exists and is over 1000 bytes. For example, a 900-byte "A.JPG" is skipped.
				if (name != null
						&& path != null
						&& name.toLowerCase().endsWith(".jpg")
						&& new File(path).exists()
						&& (new File(path).length() > 1000))

				{
					// The shared options object is reused for every file, and each decode
					// overwrites outMimeType.
					BitmapFactory.decodeFile(path, decodeOptions);
					if (decodeOptions.outMimeType == null
							|| !decodeOptions.outMimeType.equals("image/jpeg")) {
						// Inside do-while, continue jumps to moveToNext, so the rejected row is
						// simply skipped.
						continue;
					}
					MediaBucketBean media = buckets.get(bucketId);
					// An album is created only when a photo is about to be added to it, so every
					// album holds at least one photo.
					if (media == null) {
						media = new MediaBucketBean();
						buckets.put(bucketId, media);
						media.mediaList = new ArrayList<LocalMediaBean>();
						media.bucketName = bucketName;
					}
					media.count++;

					LocalMediaBean photo = new LocalMediaBean(id, name, path,
							thumbnailPaths.get(id), size, time2);

					media.mediaList.add(photo);
				}

			} while (cursor.moveToNext());
		}

		for (Map.Entry<String, MediaBucketBean> entry : buckets.entrySet()) {
			MediaBucketBean bucketBean = entry.getValue();
			for (int i = 0; i < bucketBean.mediaList.size(); i++) {
				LocalMediaBean bean = bucketBean.mediaList.get(i);
			}
		}
		loaded = true;

		time = System.currentTimeMillis() - time;
		if (cursor != null) {
			cursor.close();
		}

	}

	public List<MediaBucketBean> getBuckets(boolean rescan) {
		// This is the same as rescan || !loaded.
		if (rescan || !rescan && !loaded) {
			scanMedia();
		}
		List<MediaBucketBean> list = new ArrayList<MediaBucketBean>();
		Iterator<Map.Entry<String, MediaBucketBean>> it = buckets.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, MediaBucketBean> entry = it.next();
			// Safe because every album is non-empty. The first entry, taken before sorting,
			// decides whether the whole album is skipped.
			String path = entry.getValue().getMediaList().get(0).getPath();
			if (path.startsWith(StoragePaths.sampleImagePath)
					|| path.startsWith(StoragePaths.coverPath))
				continue; // 跳过这两个路径下的相册
			LocalMediaBean.MediaComparator mc = new LocalMediaBean.MediaComparator();
			try {
				// Sorts the cached list in place. If sorting throws, that album is left out of the
				// result.
				Collections.sort(entry.getValue().mediaList, mc);
				list.add(entry.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
