/*
 * Downloads a URL by HTTP GET into the given file path, updating a progress dialog as bytes
 * arrive, and returns the file, or null when the response code is not 200. The dialog's maximum
 * and progress are counted in kilobytes, while its label shows megabytes. Each pass of the read
 * loop checks the calling thread's interrupt flag, so interrupting that thread aborts the download
 * with an exception.
 */
package com.welvezo.cvp.config;

import android.app.ProgressDialog;

import com.welvezo.cvp.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public static File downloadFile(String path,String fileName,ProgressDialog download) throws Exception{
        URL url = new URL(path);
        AppLogger.info("Test","url:"+url);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        // Asking for an uncompressed body makes the content length match the bytes actually
        // streamed, so the progress can reach the maximum.
        con.setRequestProperty("Accept-Encoding", "identity");
        con.setConnectTimeout(5000);
        con.setReadTimeout(10000);
        int resultCode = con.getResponseCode();
        AppLogger.info("Test","responseCode:"+resultCode);
        if (resultCode == HttpURLConnection.HTTP_OK) {
            int file_length = con.getContentLength();
            AppLogger.info("Test", "total:" + file_length);
            // Integer division: a 2,621,440-byte file gives a maximum of 2560, and an unknown
            // length of -1 gives 0.
            download.setMax(file_length /1024);
            InputStream is = con.getInputStream();
            try {
            int total = 0;
            File file = new File(fileName);
            if (!file.exists()) {
                AppLogger.info("Test", "File is not exists");
                file.createNewFile();
            } else {
                AppLogger.info("Test", "File is exists");
            }
            float max = (float) (file_length / 1024d / 1024d);
            // Opened without append, so an existing file is overwritten from the start.
            FileOutputStream fos = new FileOutputStream(file);
            try {
            byte[] buffer = new byte[1024];
            int num = -1;
            while ((num = is.read(buffer)) != -1) {
                fos.write(buffer, 0, num);
                total += num;
                float p = (float) (total / 1024d / 1024d);
                // For example, 1,572,864 bytes read out of 3,145,728 shows 1.50M/3.00M.
                download.setProgressNumberFormat(String.format("%.2fM/%.2fM", p, max));
                download.setProgress(total /1024);

                if(Thread.currentThread().isInterrupted())
                {
                    AppLogger.info("Test", "thread is stop after parse");
                    fos.flush();
                    fos.close();
                    is.close();

                    throw new Exception("用户中止");
                }
            }
            fos.flush();
            } finally {
                fos.close();
            }
            return file;
            } finally {
                is.close();
                con.disconnect();
            }
        }
        return null;
    }
}
