/*
 * Puts a file at a caller-given path and returns that path through success. When the source
 * contains /mnt/sdcard/, FileUtils.copyFile copies it locally. Otherwise it is fetched with an
 * HTTP GET and streamed into the file in 100 KB chunks. Any failure while fetching calls error
 * with the exception message.
 */
package com.GalneRix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class DownFile extends CordovaPlugin {

    public static String ACTION = "downFile";
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // endsWith means any action name ending in "downFile" is handled here.
        if(action.endsWith(ACTION)){
            String url = args.getString(0);
            String savePath = args.getString(1);
            File file = new File(savePath);
            //在线文件or本地文件
            if(url.indexOf("/mnt/sdcard/")!=-1){
                FileUtils.copyFile(url,savePath);
                // success is sent once copyFile returns; no download is attempted for local paths.
                callbackContext.success(savePath);
                return true;
            }
            try {
                // The URL's GBK bytes are read back as ISO8859_1 chars, one char per byte. ASCII
                // URLs pass through unchanged.
                URL url2 = new URL(new String(url.getBytes("GBK"),"ISO8859_1"));
                HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                byte[] buf = new byte[1024 * 100];
                int count = 0;
                FileOutputStream fos = new FileOutputStream(file);
                while (true) {
                    count = inputStream.read(buf);
                    // A read of 0 also stops the loop, as well as end of stream.
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buf, 0, count);
                }
                inputStream.close();
                fos.close();
                callbackContext.success(savePath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
                // Returns false after error, the same as for unknown actions.
                return false;
            }
        }else{
            return false;
        }
    }

}
