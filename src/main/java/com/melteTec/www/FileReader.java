/*
 * Static file helpers: an existence check, a reader that joins a text file into one string, and a
 * recursive listing that gathers every regular file under a directory.
 */
package com.melteTec.www;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class FileReader{

    private static final String TAG = "FileReader";

    /**
     * Any exception is logged and reported as false.
     */
    static boolean fileExist(String path){
        boolean bRet = false;
        try{
            File file = new File(path);
            if (file.exists()){
                bRet = true;
            }
        }
        catch (Exception ex){
            Log.e(TAG, "FileReader||fileExist|there is a exception occurs");
        }
        return bRet;
    }

    /**
     * readLine strips line terminators, so "a\nb" comes back as "ab"; any IOException returns
     * null; the platform default charset is used.
     */
    static String readFile2String(String file){
        StringBuffer strb;
        try {
            InputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = null;
            strb = new StringBuffer("");

            line = br.readLine();
            while (line != null) {
                strb.append(line);
                line = br.readLine();
            }

            // Closing the reader also closes the wrapped stream.
            isr.close();
        }
        catch (IOException e) {
            Log.e(TAG, "FileReader||readFile2String|there is a exception occurs");
            return null;
        }

        return strb.toString();
    }

    /**
     * 获取文件列表: 包括目录中子目录下所有的文件列表
     */
    static void getFilesFromDirectory(ArrayList<File> files, String directory){

        File dir = new File(directory);

        File[] fs = dir.listFiles();
        // listFiles gives null for a non-directory or an I/O error; the caller's list is then left
        // unchanged.
        if (fs == null){
            return;
        }

        for(int i = 0;i < fs.length;i++){
            if(fs[i].isFile()){
                files.add(fs[i]);
            }else{
                String path = fs[i].getAbsolutePath();
                // A matching subdirectory is skipped with everything beneath it.
                if (path.contains(".thumnail")){
                    continue;
                }else {
                    getFilesFromDirectory(files, path);
                }
            }
        }
    }

}
