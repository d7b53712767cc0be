/*
 * Uploads one file in a single multipart/form-data POST and reports each step to an
 * UploadListener. onPreExecute announces start, checks the URL and path, resolves the file and
 * calls the subclass hook createUploadFile, then reports initial progress or failure. onUpload
 * relies on the file resolved there. It sends the subclass's getParams as text parts followed by
 * the whole file, then reads the JSON reply and treats head status 0 as success. retryTime
 * persists across onUpload calls, so the retry limit spans repeated calls on the same instance.
 */
package com.solrorel.me.upload;

import android.text.TextUtils;

import com.solrorel.me.bean.VideoUploadInfoBean;
import com.solrorel.me.json.JsonUtils;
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

public abstract class UploadTaskImageSimpleImpl extends UploadBaseTask {
    /**
     * This is the total passed to every updateProgress call, but nothing in this class assigns it,
     * so its value comes from outside this class.
     */
    public long uploadFileLength;
    private File file;
    private final String PREFIX = "--";
    private final String LINEND = "\r\n";
    /**
     * It is generated once per instance, so every request this task sends uses the same boundary.
     */
    private final String BOUNDARY = UUID.randomUUID().toString();
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    private final String CHARSET = "UTF-8";
    /**
     * This counts attempts that ended in an exception. It persists across onUpload calls and is
     * never reset here.
     */
    private int retryTime = 0;
    private int maxRetryTime = 3;
    private UploadListener<UploadBaseTask> uploadListener;

    public UploadTaskImageSimpleImpl(String uploadUrl, String filePath, UploadListener<UploadBaseTask> uploadListener) {
        super(uploadUrl, filePath);
        this.uploadListener = uploadListener;
    }


    @Override
    public boolean onPreExecute() {
        // start fires before any validation, so one call can deliver both start and fail to the
        // listener.
        if (uploadListener != null) {
            uploadListener.start(this);
        }
        boolean result1 = (!TextUtils.isEmpty(getUploadUrl()) && !TextUtils
                .isEmpty(getFilePath()));
        if (result1) {
            if (TextUtils.isEmpty(getUploadUrl())) {
                result1 = false;
            }
        }
        if (result1) {
            // onUpload reads file.getName(), so it depends on this step having succeeded.
            result1 = getFile();
        }
        if (result1) {
            result1 = createUploadFile();
        }
        if (result1) {
            if (uploadListener != null) {
                // The initial report uses a value of 10 against uploadFileLength, with section 0
                // of 1 because the whole file goes in one request.
                uploadListener.updateProgress(this, 10, uploadFileLength, 0,
                        1);
            }
        } else {
            if (uploadListener != null) {
                uploadListener.fail(this);
            }
        }
        return result1;
    }

    @Override
    public int onUpload() {
        // Failed attempts are not retried inside this method: the catch below only increments
        // retryTime and returns 3. Once three calls have ended in exceptions, the next call
        // reports fail without connecting.
        if (retryTime >= maxRetryTime) {
            if (uploadListener != null) {
                uploadListener.fail(this);
            }
            return 3;
        }
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
                    getUploadUrl()).openConnection();
            // The read timeout on the response is 10 000 ms.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");
            httpURLConnection
                    .setRequestProperty("Charset", CHARSET);
            httpURLConnection
                    .setRequestProperty(
                            "Content-Type",
                            MULTIPART_FORM_DATA + ";boundary="
                                    + BOUNDARY);
            //添加cookie
            String vsuss = PreferencesManager.getInstance().getVsuss();
            // The cookie string kept by PreferencesManager is sent unchanged as the Cookie header.
            httpURLConnection.setRequestProperty("Cookie", vsuss);
            DataOutputStream dataOutputStream = new DataOutputStream(
                    httpURLConnection.getOutputStream());
            Map<String, String> parmas = getParams();
            // Each pair becomes a text part made of --BOUNDARY and CRLF, three header lines, a
            // blank line, the value and a CRLF. Pairs with a null key or null value are skipped.
            if (parmas != null && parmas.size() > 0) {
                StringBuilder builder = new StringBuilder();
                Iterator iterator = parmas.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = (Entry<String, String>) iterator
                            .next();
                    if ((entry.getKey() != null) && (entry.getValue() != null)) {
                        builder.append(PREFIX);
                        builder.append(BOUNDARY);
                        builder.append(LINEND);
                        builder.append("Content-Disposition:form-data;name=\""
                                + entry.getKey() + "\"" + LINEND);
                        builder.append("Content-Type:text/plain;charset=\""
                                + CHARSET + "\"" + LINEND);
                        builder.append("Content-Transfer-Encoding:8bit"
                                + LINEND);
                        builder.append(LINEND);
                        builder.append(entry.getValue());
                        builder.append(LINEND);
                    }
                }
                // getBytes() with no argument encodes using the platform default charset.
                dataOutputStream.write(builder.toString().getBytes());
            }
            // The file part header names the field "file", uses the file's own name as the
            // filename, and is followed by the octet-stream type and the blank line that ends the
            // headers.
            StringBuilder fileHeadSB = new StringBuilder(
                    PREFIX
                            + BOUNDARY
                            + LINEND
                            + "Content-Disposition:form-data;name=\"file\";filename=\""
                            + file.getName() + "\"" + LINEND);
            fileHeadSB.append("Content-Type:application/octet-stream");
            fileHeadSB.append("\r\n\r\n");
            dataOutputStream.write(fileHeadSB.toString().getBytes());
            int imgLength = 0;
            byte[] bytes = new byte[1024];
            int len = 0;
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            try {
                // The file is copied in 1024-byte reads, flushing and reporting the running byte
                // count after each one. For example, a 2500-byte file reports 1024, 2048 and 2500.
                while ((len = randomAccessFile.read(bytes)) != -1) {
                    imgLength += len;
                    dataOutputStream.write(bytes, 0, len);
                    dataOutputStream.flush();
                    if (uploadListener != null && uploadListener != null) {
                        uploadListener.updateProgress(this, imgLength,
                                uploadFileLength, 0, 1);
                    }
                }
            } finally {
                randomAccessFile.close();
            }
            // A CRLF ends the file data, then --BOUNDARY-- closes the multipart body.
            dataOutputStream.write(LINEND.getBytes());
            String endFile = PREFIX + BOUNDARY + PREFIX + LINEND;
            dataOutputStream.write(endFile.getBytes());
            dataOutputStream.flush();

            // Reading the status code sends the request and waits for the reply.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuffer buffer = new StringBuffer();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String s;
                // Reply lines are joined without separators.
                while ((s = bufferedReader.readLine()) != null) {
                    buffer.append(s);
                }
                String resultStr = buffer.toString();
                if (!TextUtils.isEmpty(resultStr)) {
                    // Success requires the reply to parse as VideoUploadInfoBean with head status
                    // 0. In that case the listener gets finish with the raw reply and 2 is
                    // returned at once.
                    int status = JsonUtils.fromJson(resultStr, VideoUploadInfoBean.class).getHead().getStatus();
                    if (status == 0) {
                        if (uploadListener != null) {
                            uploadListener.finish(this, resultStr);
                        }
                        return 2;
                    } else {
                        //需要error回调
                        if (uploadListener != null) {
                            uploadListener.fail(this);
                        }
                    }
                } else if (uploadListener != null) {
                    uploadListener.fail(this);
                }
                bufferedReader.close();
            } else {
                if (uploadListener != null) {
                    uploadListener.fail(this);
                }
            }
            dataOutputStream.close();
            httpURLConnection.disconnect();
            // This point is reached only after a fail callback. Clearing the listener silences
            // every later callback from this task, including the retry-limit fail.
            uploadListener = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions count toward the retry limit. A non-200 reply or a nonzero status
            // reports fail and returns 3 without incrementing it.
            retryTime++;
        }
        return 3;
    }

    /**
     * This subclass hook runs in onPreExecute once the file exists, and returning false makes
     * preparation report fail.
     */
    public abstract boolean createUploadFile();

    /**
     * 检查json串是否正确,如果是错误的可能因为解析不通过
     */
    public abstract int checkResponse(String result);

    /**
     * Returns true and stores the file only when the path exists; otherwise the field keeps its
     * previous value.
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
     * Text fields sent ahead of the file. A null or empty map sends none.
     */
    public abstract Map<String, String> getParams();
}
