/*
 * Reads video rows and thumbnail paths from Android's MediaStore through a ContentResolver and
 * turns them into LocalMediaBean objects, either grouped per bucket id into MediaBucketBean or as
 * one flat sorted list. One shared instance keeps the first context it was given, a map from video
 * id to thumbnail path, and the bucket map. The thumbnail map is filled before rows become beans
 * so each bean can pick up its thumbnail. The static getVideoInfo and getVideoDuration methods
 * query by path or uri on their own and use none of this shared state.
 */
package com.solrorel.me.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;

import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MediaBucketBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoHelper {

	Context context;
	ContentResolver cr;
	/**
	 * Video id to thumbnail file path, filled by getThumbnailColumnData; a video with no thumbnail
	 * row gets null here.
	 */
	HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Buckets keyed by MediaStore bucket id, rebuilt by buildVideoBucketList.
	 */
	HashMap<String, MediaBucketBean> bucketList = new HashMap<String, MediaBucketBean>();
	/**
	 * Set after the first build; getVideoBucketList builds only when this is false or an update is
	 * asked for.
	 */
	boolean hasBuildVideoBucketList = false;

	private static VideoHelper instance;

	private VideoHelper() {
	}

	/**
	 * Lazy singleton: only the first call's context is kept, and later contexts are ignored.
	 */
	public static VideoHelper getHelper(Context context) {
		if (instance == null) {
			instance = new VideoHelper();
			instance.init(context);
		}
		return instance;
	}

	private void init(Context context) {
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * Queries every external thumbnail row with no selection; a null cursor leaves the map as it
	 * was.
	 */
	private void getThumbnail() {
		String[] thumbColumns = new String[] { Thumbnails.DATA,
				Thumbnails.VIDEO_ID };

		Cursor thumbCursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				thumbColumns, null, null, null);
		if (thumbCursor != null) {
			getThumbnailColumnData(thumbCursor);
			thumbCursor.close();
		}

	}

	/**
	 * An empty cursor fails moveToFirst and adds nothing; a later row with the same video id
	 * replaces the earlier path.
	 */
	private void getThumbnailColumnData(Cursor cur) {
		if (cur.moveToFirst()) {
			String image_id;
			String image_path;
			int image_idColumn = cur.getColumnIndex(Thumbnails.VIDEO_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
			do {
				image_id = cur.getString(image_idColumn);
				image_path = cur.getString(dataColumn);
				thumbnailList.put(image_id, image_path);
			} while (cur.moveToNext());
		}

	}

	/**
	 * Groups the videos by the folder (bucket) they are in.
	 */
	void buildVideoBucketList() {
		// Cleared so a rebuild does not append the same videos again to lists from an earlier
		// build.
		bucketList.clear();
		// Load the thumbnail paths first.
		this.getThumbnail();
		String[] STORE_VIDEO = { MediaStore.Video.Media._ID,
				Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
				Media.DATA, Media.DISPLAY_NAME, Media.SIZE,
				Media.DURATION, Media.DATE_ADDED };

		// No selection and no sort order, so rows arrive in the provider's order, which decides
		// each bucket's first video.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, STORE_VIDEO,
				null, null, null);

		// With no rows the bucket map stays empty, but the build is still marked done below.
		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
			int photoDurationIndex = cur.getColumnIndexOrThrow(Media.DURATION);
			int bucketDisplayNameIndex = cur
					.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int dateAddedIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
			cur.getCount();

			do {
				String _id = cur.getString(photoIDIndex);
				String name = cur.getString(photoNameIndex);
				String path = cur.getString(photoPathIndex);
				long size = cur.getLong(photoSizeIndex);
				long duration = cur.getLong(photoDurationIndex);
				String bucketName = cur.getString(bucketDisplayNameIndex);
				String bucketId = cur.getString(bucketIdIndex);
				long addedDate = cur.getLong(dateAddedIndex);

				// The first row seen for a bucket id creates its bean and sets its name; rows with
				// ids A, B, A give two buckets, A holding two videos with count 2.
				MediaBucketBean bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new MediaBucketBean();
					bucketList.put(bucketId, bucket);
					bucket.mediaList = new ArrayList<LocalMediaBean>();
					bucket.bucketName = bucketName;
				}

				// The thumbnail comes from the map by video id, or null when the video has none.
				LocalMediaBean photo = new LocalMediaBean(_id, name,
						path, thumbnailList.get(_id), size ,duration,addedDate);
				bucket.count++;
				bucket.mediaList.add(photo);

			} while (cur.moveToNext());
		}
		cur.close();
		hasBuildVideoBucketList = true;
	}

	/**
	 * @return the buckets whose first video is not on the main external
	 *         storage, each with its media list sorted
	 */
	public List<MediaBucketBean> getVideoBucketList(boolean update) {
		// Same as update or not yet built.
		if (update || (!update && hasBuildVideoBucketList == false))
			buildVideoBucketList();
		List<MediaBucketBean> tmpList = new ArrayList<MediaBucketBean>();
		Iterator<Map.Entry<String, MediaBucketBean>> itr = bucketList.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, MediaBucketBean> entry = itr.next();
			// Each bucket holds at least one video because it is created on a row, so get(0)
			// exists; the test uses the unsorted first video, so a bucket is dropped whenever that
			// video's path starts with the main storage path.
			if(entry.getValue().getMediaList().get(0).getPath().startsWith(ExternalStorageTool.MainExternalStoragePath))
				continue;
			// sort the media list of the bucket
			LocalMediaBean.MediaComparator comp = new LocalMediaBean.MediaComparator();
			// Sorts the list stored in the bucket itself, so the map's lists stay sorted after
			// this call.
			Collections.sort(entry.getValue().mediaList, comp);
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}
	
	/**
	 * Returns null when the query has no rows at all, but an empty list when rows exist and none
	 * pass the filter.
	 */
	public List<LocalMediaBean> getVideosSortedByTime(){
		List<LocalMediaBean> tmpList = new ArrayList<LocalMediaBean>();
		
		// Refills the thumbnail map so the beans built below can find their thumbnails.
		this.getThumbnail();
		String[] STORE_VIDEO = { MediaStore.Video.Media._ID,
				Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
				Media.DATA, Media.DISPLAY_NAME, Media.SIZE,
				Media.DURATION,Media.DATE_ADDED };

		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, STORE_VIDEO,
				null, null, null);
		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
			int photoDurationIndex = cur.getColumnIndexOrThrow(Media.DURATION);
			int dateAddedIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
			cur.getCount();

			do {
				String _id = cur.getString(photoIDIndex);
				String name = cur.getString(photoNameIndex);
				String path = cur.getString(photoPathIndex);
				long size = cur.getLong(photoSizeIndex);
				long duration = cur.getLong(photoDurationIndex);
				long addedDate = cur.getLong(dateAddedIndex);

				// only existing files off the main external storage, longer than 3 seconds
				if(path!=null&&new File(path).exists()&&!path.startsWith(ExternalStorageTool.MainExternalStoragePath)&&duration>3000){
					LocalMediaBean photo = new LocalMediaBean(_id, name,
							path, thumbnailList.get(_id), size ,duration,addedDate);
					tmpList.add(photo);
				}

			} while (cur.moveToNext());
			// sort the collected media list
			LocalMediaBean.MediaComparator comp = new LocalMediaBean.MediaComparator();
			Collections.sort(tmpList, comp);
		}else{
			tmpList = null;
		}
		cur.close();
		
		return tmpList;

	}
	
	/**
	 * Makes the path absolute and matches it exactly against the DATA column; returns null when no
	 * row matches.
	 */
	public static LocalMediaBean getVideoInfo(String path,Context context){
		File file = new File(path);
		String absolutePath = file.getAbsolutePath();

		ContentResolver resolver = context.getContentResolver();
		String filePath = null;
		String fileName = null;
		long fileSize = 0;
		long duration = 0;
		
		String thumb = null;
		String videoId = null;
		String[] STORE_VIDEO = { MediaStore.Video.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Video.VideoColumns.DURATION};
		Cursor cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEO,
				MediaStore.Video.Media.DATA + "=?",
				new String[] { absolutePath }, null);
		// Only the first matching row is read.
		if (cur.moveToFirst()) {
			videoId = cur.getString(cur.getColumnIndex(MediaStore.Video.Media._ID));
			fileName = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
			filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
			fileSize = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
			duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
			if(videoId!=null){
				String[] thumbColumns = new String[] { Thumbnails.DATA,
						Thumbnails.VIDEO_ID };

				// A second query by video id finds the thumbnail; thumb stays null when there is
				// no thumbnail row.
				Cursor thumbCursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, Thumbnails.VIDEO_ID + "=?",
						new String[] { videoId }, null);
				if(thumbCursor.moveToFirst()){
					thumb = thumbCursor.getString(thumbCursor.getColumnIndex(Thumbnails.DATA));
				}
				thumbCursor.close();
			}
			cur.close();
			// Built without a date added, unlike the uri variant.
			return new LocalMediaBean(videoId, fileName, filePath, thumb, fileSize, duration);
		}
		cur.close();

		return null;
	}
	
	/**
	 * Queries the given uri with no selection and reads only its first row, so the uri should name
	 * a single video; also reads DATE_ADDED.
	 */
	public static LocalMediaBean getVideoInfo(Uri uri,Context context){
		
		ContentResolver resolver = context.getContentResolver();
		String filePath = null;
		String fileName = null;
		long fileSize = 0;
		long duration = 0;
		long date = 0;
		
		String thumb = null;
		String videoId = null;
		String[] STORE_VIDEO = { MediaStore.Video.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Video.VideoColumns.DURATION,MediaStore.Video.VideoColumns.DATE_ADDED};
		Cursor cur = resolver.query(uri, STORE_VIDEO,
				null, null,null);
		if (cur.moveToFirst()) {
			videoId = cur.getString(cur.getColumnIndex(MediaStore.Video.Media._ID));
			fileName = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
			filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
			fileSize = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
			duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
			date = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
			if(videoId!=null){
				String[] thumbColumns = new String[] { Thumbnails.DATA,
						Thumbnails.VIDEO_ID };

				Cursor thumbCursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, Thumbnails.VIDEO_ID + "=?",
						new String[] { videoId }, null);
				if(thumbCursor.moveToFirst()){
					thumb = thumbCursor.getString(thumbCursor.getColumnIndex(Thumbnails.DATA));
				}
				thumbCursor.close();
			}
			cur.close();
			return new LocalMediaBean(videoId, fileName, filePath, thumb, fileSize, duration,date);
		}
		cur.close();
		return null;
	}
	
	/**
	 * Returns 0 when the uri yields no row.
	 */
	public static long getVideoDuration(Uri uri,Context context){
		ContentResolver resolver = context.getContentResolver();
		long duration = 0;
		Cursor cur = resolver.query(uri, new String[] {MediaStore.Video.VideoColumns.DURATION},
				null, null,null);
		if (cur.moveToFirst()) {
			duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
		}
		cur.close();
		return duration;
	}
}
