/*
 * Uploads a file in fixed-size blocks, sending one multipart POST per block and reporting to an
 * UploadListener. onPreExecute checks the URL and path, resolves the file, counts blocks from
 * getBlockSize and calls createUploadFile. onUpload sends the block starting at seekPos together
 * with getParams(blockId, blockCount), then passes the reply to the subclass's checkResponse. The
 * returned flag decides whether to advance to the next block, resend the same one or finish. Each
 * next block and each retry is a nested onUpload call, and those calls share seekPos, blockId and
 * retryTime.
 */
package com.solrorel.me.upload;

import android.text.TextUtils;

import com.solrorel.me.tools.PreferencesManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public abstract class UploadTaskImpl extends UploadBaseTask {
    /**
     * This is the total passed to every updateProgress call; it is not assigned anywhere in this
     * class.
     */
    public long uploadFileLength;
    private final String MULTIPART_FROM_DATA = "multipart/form-data";
    private final String BOUNDARY = UUID.randomUUID().toString();
    private final String PREFIX = "--";
    private final String LINEND = "\r\n";
    private final String CHARSET = "UTF-8";
    protected File file;
    /**
     * 每一个块的文件大小
     */
    private int blockSize;
    /**
     * 有多少块
     */
    private int blockCount = 0;
    /**
     * 当前块的标记
     */
    private int blockId = 1;
    /**
     * 上传文件的位置，第一次是从0开始
     */
    private int seekPos;
    private UploadListener<UploadTaskImpl> uploadListener;
    private int maxRetryTime = 3;
    /**
     * This counts consecutive failures for the current block and is reset to 0 whenever a block is
     * accepted.
     */
    private int retryTime = 0;

    public UploadTaskImpl(String uploadUrl, String filePath, UploadListener<UploadTaskImpl> uploadListener) {
        super(uploadUrl, filePath);
        this.uploadListener = uploadListener;
        // getBlockSize runs during construction, before subclass field initializers, so its result
        // cannot depend on subclass fields. It must also be positive, because countBlocks divides
        // by it.
        this.blockSize = getBlockSize();
    }

    /**
     * 一个块的大小
     */
    public abstract int getBlockSize();

    @Override
    public boolean onPreExecute() {
        if (uploadListener != null) {
            uploadListener.start(this);
        }
        boolean result = (!TextUtils.isEmpty(getUploadUrl()) && !TextUtils
                .isEmpty(getFilePath()));
        if (result) {
            if (TextUtils.isEmpty(getUploadUrl())) {
                result = false;
            }
        }
        if (result) {
            result = getFile();
        }
        if (result) {
            // The block count is fixed from the file's length at this moment, before
            // createUploadFile runs.
            countBlocks();
            result = createUploadFile();
        }
        if (result) {
            if (uploadListener != null) {
                // The initial report sends value 10, block index -1 and the total block count.
                uploadListener.updateProgress(this, 10, uploadFileLength, -1,
                        blockCount);
            }
        } else {
            if (uploadListener != null) {
                uploadListener.fail(this);
            }
        }
        return result;
    }

    @Override
    public int onUpload() {
        int result = 3;
        // Because retryTime resets after each accepted block, this allows three consecutive
        // failures per block before fail is reported.
        if (retryTime >= maxRetryTime) {
            if (uploadListener != null) {
                uploadListener.fail(this);
            }
            return result;
        } else {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
                        getUploadUrl()).openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "keep-alive");
                httpURLConnection.setRequestProperty("Charset", CHARSET);
                httpURLConnection.setRequestProperty("Content-Type",
                        MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
                //添加cookie
                String vsuss = PreferencesManager.getInstance().getVsuss();
                httpURLConnection.setRequestProperty("Cookie", vsuss);
                DataOutputStream dataOutputStream = new DataOutputStream(
                        httpURLConnection.getOutputStream());
                // 加入自定义的参数
                Map<String, String> mapStr = getParams(blockId, blockCount);
                if (mapStr != null && mapStr.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (Iterator iterator = mapStr.entrySet().iterator(); iterator
                            .hasNext(); ) {
                        Entry<String, String> entry = (Entry<String, String>) iterator
                                .next();
                        // TextUtils.isEmpty skips pairs whose key or value is null or empty.
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            sb.append(PREFIX);
                            sb.append(BOUNDARY);
                            sb.append(LINEND);
                            sb.append("Content-Disposition:form-data;name=\""
                                    + entry.getKey() + "\"" + LINEND);
                            sb.append("Content-Type:text/plain;charset="
                                    + CHARSET + LINEND);
                            sb.append("Content-Transfer-Encoding:8bit"
                                    + LINEND);
                            sb.append(LINEND);
                            sb.append(entry.getValue());
                            sb.append(LINEND);
                        }
                    }
                    dataOutputStream.write(sb.toString().getBytes());
                }
                // 写入文件内容
                StringBuilder stringBuilder = new StringBuilder(
                        PREFIX
                                + BOUNDARY
                                + LINEND
                                + "Content-Disposition:form-data;name=\"file\";filename=\""
                                + file.getName() + "\"" + LINEND);
                // The file part is always labelled video/mp4, whatever the file's actual type.
                stringBuilder.append("Content-Type:video/mp4");
                stringBuilder.append(LINEND + LINEND);
                dataOutputStream.write(stringBuilder.toString().getBytes());
                RandomAccessFile randomAccessFile = new RandomAccessFile(file,
                        "r");
                int blockSizeTemp = 0;// 块大小
                // Sending resumes at the first byte the server has not yet accepted.
                randomAccessFile.seek(seekPos);
                byte[] bytes = new byte[1024];
                int len = 0;
                try {
                    // The limit is checked before each 1024-byte read, so a block ends at the
                    // first multiple of 1024 at or past blockSize, or at end of file. For example,
                    // a blockSize of 1500 sends 2048 bytes.
                    while (blockSizeTemp < blockSize
                            && ((len = randomAccessFile.read(bytes)) != -1)) {
                        dataOutputStream.write(bytes, 0, len);
                        blockSizeTemp += len;
                    }
                } finally {
                    randomAccessFile.close();
                }
                dataOutputStream.write(LINEND.getBytes());
                String endFile = PREFIX + BOUNDARY + PREFIX + LINEND;
                dataOutputStream.write(endFile.getBytes());
                // Reading the status code sends the request and waits for the reply.
                int responseCode = httpURLConnection.getResponseCode();
                String response = null;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection
                            .getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    StringBuffer cache = new StringBuffer();
                    String s;
                    while ((s = bufferedReader.readLine()) != null) {
                        cache.append(s);
                    }
                    response = cache.toString();
                    inputStream.close();
                    bufferedReader.close();
                }
                dataOutputStream.close();
                httpURLConnection.disconnect();
                // A non-200 status leaves response null, so checkResponse must handle null.
                int flag = checkResponse(response);
                // Flag 2 accepts the block: the position advances by the bytes actually sent, and
                // the next block follows.
                if (flag == 2) {
                    seekPos += blockSizeTemp;
                    blockId++;
                    retryTime = 0;
                    if (seekPos == file.length()) {
                        if (uploadListener != null) {
                            uploadListener.fail(this);
                        }
                        return 3;
                    }
                    if (uploadListener != null) {
                        // The value is 10 plus 90 times the share of blocks accepted, truncated.
                        // For example, after block 1 of 4, blockId is 2, 90 × 0.25 = 22.5
                        // truncates to 22, and the value is 32.
                        uploadListener.updateProgress(
                                this,
                                (int) (90 * ((float) (blockId - 1) / blockCount)) + 10,
                                uploadFileLength, blockId - 1,
                                blockCount);
                    }
                    // Each further block is sent by a nested call, so the stack grows by one frame
                    // per block and per retry.
                    return onUpload();
                } else if (flag == 3) {
                    // Flag 3 resends the same block, because seekPos and blockId are unchanged.
                    retryTime++;
                    return onUpload();
                } else if (flag == 1 && uploadListener != null) {
                    // Flag 1 ends the upload with the raw reply. With no listener, it falls
                    // through and returns 3 instead.
                    uploadListener.finish(this, response);
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception also resends the same block, until the retry limit is reached.
                retryTime++;
                return onUpload();
            }
            // Any other flag value clears the listener and returns 3 without calling it.
            uploadListener = null;
            return result;
        }
    }

    /**
     * This subclass hook runs in onPreExecute after the block count is known, and returning false
     * makes preparation report fail.
     */
    public abstract boolean createUploadFile();

    /**
     * 检查json串是否正确,如果是错误的可能因为解析不通过
     */
    public abstract int checkResponse(String result);

    /**
     * Stores the file only if the path exists. countBlocks and onUpload both read this field.
     */
    private boolean getFile() {
        boolean result = false;
        File file = new File(getFilePath());
        if (file != null && file.exists()) {
            this.file = file;
            result = true;
        }
        return result;
    }

    /**
     * Number of blocks is the length divided by blockSize, plus one when the division leaves a
     * nonzero remainder.
     */
    private void countBlocks() {
        // For example, 2500 bytes with a blockSize of 1024: 2500/1024 is 2, and the remainder of
        // 452 adds one, giving 3 blocks. An empty file gives 0 blocks.
        long lengthTemp = file.length();
        long count = lengthTemp / blockSize;
        if ((lengthTemp % blockSize) != 0) {
            ++count;
        }
        this.blockCount = (int) count;
    }

    /**
     * Form fields for the request that carries block blockId of blockCount. A null or empty map
     * sends none.
     */
    public abstract Map<String, String> getParams(int blockId, int blockCount);
}
