/*
 * Sends one local file to a URL as a multipart/form-data POST over HttpURLConnection, and
 * subclasses add text fields through getParams and a preparation step through createUploadFile.
 * onPreExecute must run before onUpload: it calls start on the listener, checks the URL and path,
 * stores the File in the field that onUpload reads, and runs createUploadFile. onUpload then
 * writes the text parts, streams the file bytes, writes the closing boundary and parses the JSON
 * reply. Results reach the listener through start, updateProgress, finish and fail. onUpload
 * returns 2 when the reply status is 0 and 3 on every other outcome.
 */
package com.solrorel.me.upload;

import android.text.TextUtils;

import com.solrorel.me.bean.BaseBean;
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
import java.util.Map;
import java.util.UUID;

public abstract class UploadTaskVideoSimpleImpl extends UploadBaseTask {

    private final String PREFIX = "--";
    private final String LINEND = "\r\n";
    /**
     * A new random boundary is made for each task instance. The same value goes into the
     * Content-Type header and every part marker, so the two always match.
     */
    private final String BOUNDARY = UUID.randomUUID().toString();// 边界标识
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    private final String CHARSET = "UTF-8";

    private UploadListener<UploadBaseTask> uploadListener;
    private File file;
    /**
     * onUpload fails at once, before any network work, when retryTime is above maxRetryTime.
     */
    private int retryTime = 0;
    private int maxRetryTime = 3;
    /**
     * This is the total handed to the listener with every progress update.
     */
    public long uploadFileLength;

    public UploadTaskVideoSimpleImpl(String uploadUrl, String filePath,
            UploadListener<UploadBaseTask> uploadListener) {
        super(uploadUrl, filePath);
        this.uploadListener = uploadListener;
    }
    @Override
    public boolean onPreExecute() {
        // start is sent before any check, so a task that fails validation still gets start
        // followed by fail.
        if (uploadListener!=null){
            uploadListener.start(this);
        }
        boolean isOk = true;
        // An empty URL or an empty path fails the task. Either way, nothing later is checked.
        if (TextUtils.isEmpty(getUploadUrl()) || TextUtils.isEmpty(getFilePath())) {
            isOk = false;
        }
        if(isOk){
            isOk = !(TextUtils.isEmpty(getUploadUrl()));
        }
        if (isOk) {
            // 视频文件存在
            isOk = getFile();
        }
        if (isOk) {
            // The subclass hook runs only after the file is found, and a false result fails the
            // task like a missing file.
            isOk = createUploadFile();
        }
        // On success the listener first gets a fixed progress value of 10 against the total,
        // before any byte is sent. Any failed check gives exactly one fail call and returns false.
        if(isOk){
            if (uploadListener!=null){
                uploadListener.updateProgress(this, 10L, uploadFileLength, 0, 1);
            }
        }else{
            if (uploadListener!=null){
                uploadListener.fail(this);
            }
        }
        return isOk;
    }

    @Override
    public int onUpload() {
        if(retryTime>maxRetryTime){
            if (uploadListener!=null){
                uploadListener.fail(this);
            }
            return 3;
        }
        try {
            URL url = new URL(getUploadUrl());
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            // A chunk length of 0 lets HttpURLConnection pick its default. The body is streamed in
            // chunks instead of being buffered whole to compute a Content-Length.
            httpUrlConnection.setChunkedStreamingMode(0);
            httpUrlConnection.setReadTimeout(10 * 1000); // 读取超时
            httpUrlConnection.setDoOutput(true);// 允许输出
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);// 不允许使用缓存
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "keep-alive");
            httpUrlConnection.setRequestProperty("Charset", CHARSET);
            httpUrlConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
            //http  cookie
            String cookie = PreferencesManager.getInstance().getVsuss();
            httpUrlConnection.setRequestProperty("Cookie", cookie);

            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
            Map<String, String> params = getParams();
            // Each entry becomes its own part: the boundary line, the headers, a blank line, then
            // the value. Entries with a null key or value are skipped, and a null or empty map
            // writes no text parts.
            if (params!=null&&params.size()>0){
                StringBuilder sb = new StringBuilder();
                for(Map.Entry<String, String> entry:params.entrySet()){
                    if (entry.getKey() == null || entry.getValue() == null ){
                        continue;
                    }
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINEND);
                    sb.append("Content-Disposition:form-data;name=" + "\"" + entry.getKey() + "\"" +LINEND);
                    sb.append("Content-Type:text/plain;charset=\"UTF-8\"" +LINEND);
                    sb.append("Content-Transfer-Encoding:8bit" + LINEND);
                    sb.append(LINEND);
                    sb.append(entry.getValue());
                    sb.append(LINEND);
                }
                byte[] sbbyte = sb.toString().getBytes();
                dos.write(sbbyte);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINEND);
            // The part header uses the name of the field set by getFile. If onPreExecute did not
            // succeed, the field is null, and the exception is caught below and reported as fail.
            sb.append("Content-Disposition:form-data;name=\"file\";filename=\"" + file.getName() + "\"" + LINEND);
            sb.append("Content-Type:application/octet-stream" + LINEND);
            sb.append("Content-Transfer-Encoding: binary" + LINEND);
            sb.append(LINEND);
            byte[] sbbyte = sb.toString().getBytes();
            dos.write(sbbyte);
            // Opened in "r" mode, as the file is only read.
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            int len = 0;
            int progress = 0;
            // The file is read 1024 bytes at a time. Each chunk is flushed and reported with the
            // running total, so a 2500-byte file reports 1024, 2048, then 2500.
            byte[] buffer = new byte[1024];
            try {
                while ((len = raf.read(buffer)) != -1) {
                    progress = progress + len;
                    dos.write(buffer, 0, len);
                    dos.flush();
                    if (uploadListener!=null){
                        uploadListener.updateProgress(this,progress,uploadFileLength,0,1);
                    }
                }
            } finally {
                // The file is closed even when a write to the connection throws.
                raf.close();
            }
            // A CRLF ends the file data before the closing delimiter, which is the boundary with
            // "--" on both sides.
            dos.write(LINEND.getBytes());
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            dos.write(end_data);
            dos.flush();

            // This call finishes the request and blocks until the server's status line arrives.
            int res = httpUrlConnection.getResponseCode();

            // Only a 200 reply reads the body. Its lines are joined with no separators before
            // parsing.
            if (res == 200) {
                System.out.println("上传完成!");
                StringBuffer sb1 = new StringBuffer();
                String ss;
                InputStream is = httpUrlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                while ((ss = br.readLine()) != null) {
                    sb1.append(ss);
                }
                String arg = sb1.toString();
                System.out.println("上传视频返回结果"+arg);
                if (!TextUtils.isEmpty(arg)){
                    // Only a parsed head status of 0 counts as success, and the listener gets the
                    // raw body.
                    BaseBean baseBean = JsonUtils.fromJson(arg, BaseBean.class);
                    // A 200 reply whose status is not 0, or an empty body, falls through to return
                    // 3 after a fail callback.
                    if (baseBean.getHead().getStatus() == 0) {
                        if (uploadListener!=null){
                            uploadListener.finish(this, arg);
                        }
                        return 2;
                    }
                }
                if (uploadListener!=null){
                    uploadListener.fail(this);
                }
                br.close();
            } else {
                if (uploadListener!=null){
                    uploadListener.fail(this);
                }
                System.out.println("网络异常"+res);
            }
            dos.close();
            httpUrlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadListener!=null){
                uploadListener.fail(this);
            }
        }
        // The listener is cleared on every path that returns 3 here. The status-0 return and the
        // early retry-limit return keep it.
        uploadListener  = null;
        return 3;
    }

    /**
     * 检查请求上传的视频文件是否存在，存在则保存
     * return 文件是否存在
     */
    private boolean getFile() {
        boolean isHasFile = false;
        File file = new File(getFilePath());
        // Only a path that exists is stored in the field. A missing path leaves the field
        // unchanged and returns false.
        if (file != null && file.exists()) {
            this.file = file;
            isHasFile = true;
        }
        return isHasFile;
    }

    /**
     * This runs once the file is found, and returning false makes onPreExecute report fail.
     */
    public abstract boolean createUploadFile();

    /**
     * These entries are sent as text parts before the file part.
     */
    public abstract Map<String, String> getParams();
}
