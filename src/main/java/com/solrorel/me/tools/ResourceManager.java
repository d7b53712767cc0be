/*
 * Prepares effect resources on local storage. It keeps one shared instance holding the context,
 * the "effects" preferences and the AssetManager. prepareResources first moves an older folder at
 * publicRootPath to rootPath, adds a .nomedia marker and deletes a leftover resource.zip. If the
 * success flag and three marker paths all exist, it asks ResourceLoader to download. Otherwise a
 * background thread copies resource.zip out of assets, unzips it, deletes the zip, sets the flag
 * and then downloads.
 */
package com.solrorel.me.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceManager {
    public static ResourceManager instance;
    private Context context;
    private AssetManager assets;
    private SharedPreferences prefs;

    /**
     * The first call fixes the context; later calls ignore their argument.
     */
    public static ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager();
            instance.initPrefsAndAssets(context);
        }
        return instance;
    }

    private void initPrefsAndAssets(Context context) {
        this.context = context;
        // Holds the copyEffectsSuccessNew1 flag that marks a finished extraction.
        prefs = this.context.getSharedPreferences("effects", Context.MODE_PRIVATE);
        assets = this.context.getAssets();
    }

    /**
     * Recursive: an asset path that lists no children is treated as a file and copied, otherwise a
     * directory is made under StoragePaths.rootPath and each child is visited in turn.
     */
    public void copyAssetDir(String filePath) throws Exception {
        try {
            // assets.list returns an empty array for a file asset, so "resource.zip" is copied as
            // a single file to rootPath/resource.zip.
            String[] fileList = assets.list(filePath);
            if (fileList.length == 0) {
                copyAssetFile(filePath);
            } else {
                String rootPath=StoragePaths.rootPath;
                File file = new File(rootPath + "/" + filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                for (int i = 0; i < fileList.length; i++) {
                    copyAssetDir(filePath + "/" + fileList[i]);
                }
            }
        } catch (Exception e) {
            Log.e("tag", "I/O Exception", e);
            throw e;
        }
    }

    /**
     * Copies one asset to the same relative path under StoragePaths.rootPath, skipping it if the
     * target already exists, so a partly written file left by an earlier failed copy is never
     * replaced.
     */
    public void copyAssetFile(String filePath) throws Exception {
        try {
            int byteread = 0;
            String rootPath=StoragePaths.rootPath;
            String newFileName = rootPath + "/" + filePath;
            Log.e("XXX",newFileName);
            if (!(new File(newFileName)).exists()) {
                // Only rootPath itself is created. Parent folders for nested paths come from
                // copyAssetDir, which makes each folder before visiting its children.
                File newFile = new File(rootPath + "/");
                newFile.mkdirs();
                Log.d("XXX", "newFileName  " + newFileName);
                InputStream in = assets.open(filePath);
                OutputStream fs = new FileOutputStream(newFileName);
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1.
                while ((byteread = in.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                in.close();
                fs.flush();
                fs.close();

            } else {
                Log.d("XXX", "newFileName   EXISTS " + newFileName);
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            throw e;
        }
    }

    public void prepareResources() {
        File existsFile = new File(StoragePaths.publicRootPath);
        File newFile = new File(StoragePaths.rootPath);
        // Moves the folder only when the two paths differ and the old one exists. If renameTo
        // fails, nothing is deleted.
        if (!existsFile.equals(newFile) && existsFile.exists()) {
            if (existsFile.renameTo(newFile)) {
                // Deletes whatever is still at the old path once the rename succeeds, then drops its
                // media-store rows.
                deleteRecursively(existsFile);
                removeMediaEntries(existsFile);
            }
        }
        // A .nomedia file tells the media scanner to skip the folder. Media rows already indexed
        // under the new path are removed before it is created.
        File nomediaFile = new File(StoragePaths.rootPath + ".nomedia");
        if (!nomediaFile.exists()) {
            removeMediaEntries(newFile);
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A zip left from an earlier run is removed. copyAssetFile skips targets that already
        // exist, so a fresh copy is then made.
        File resourceFile = new File(StoragePaths.rootPath + "/resource.zip");
        if (resourceFile.exists()) {
            resourceFile.delete();
        }

        final File restoredFile = new File(StoragePaths.rootPath + "/resource/template/none/");
        final File configFile = new File(StoragePaths.resourcePath + "beauty/config.json");
        final File downloadedFile=new File(StoragePaths.gestureStickerPath);
        // Fast path: the flag plus the template folder, beauty config and gesture sticker path
        // must all exist. If any one is missing, everything is extracted again.
        if (prefs.getBoolean("copyEffectsSuccessNew1", false) && restoredFile.exists() && configFile.exists()&&downloadedFile.exists()) {
            ResourceLoader.getInstance(context).downloadResources();
            return;
        }
        // Copying and unzipping run on a new thread. The flag is committed only after the unzip
        // and zip deletion, so an exception skips it and the next call tries again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (restoredFile.exists()) {
                    }
                    File file = new File(StoragePaths.rootPath);
                    file.mkdirs();
                    copyAssetDir("resource.zip");
                    String resultZipFile = StoragePaths.rootPath + "/resource.zip";
                    String saveDir = StoragePaths.rootPath + "/";
                    Decompression assetUnzipper = new Decompression(resultZipFile, saveDir);
                    Log.d("XXX", "Decompression");
                    assetUnzipper.UnZip();
                    Log.d("XXX", "Decompression  FINISH");
                    File resultZipFileF = new File(resultZipFile);
                    if (resultZipFileF.exists()) {
                        resultZipFileF.delete();
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("copyEffectsSuccessNew1", true);
                    editor.commit();
                    ResourceLoader.getInstance(context).downloadResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes children before their folder. A path that is neither a file nor a folder, such as
     * one that does not exist, is left alone.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] contents = file.listFiles();
            if (contents != null && contents.length != 0) {
                for (int i = 0; i < contents.length; i++) {
                    deleteRecursively(contents[i]);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * Deletes video and image rows in external MediaStore whose DATA path starts with the folder's
     * absolute path, using a LIKE pattern ending in %.
     */
    public void removeMediaEntries(File dirpath) {
        ContentResolver cr = context.getContentResolver();
        String[] WHERE_VIDEO_ARGS = {dirpath.getAbsolutePath() + "%"};
        cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " LIKE ?", WHERE_VIDEO_ARGS);
        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " LIKE ?", WHERE_VIDEO_ARGS);
    }

}
