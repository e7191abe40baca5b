/*
 * Crops an image for the "cutimg" action and returns the path of the saved result. The image URL,
 * crop rectangle, rotation degree and scale are read from args. The bitmap then passes through
 * ImgUtils in a fixed order: load, rotate, crop with scale, compress. The result is written as a
 * timestamped .jpg into a temp folder on external storage, and that path goes to success.
 */
package com.GalneRix;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CutImgPlugin extends CordovaPlugin {

    private static final String ACTION = "cutimg";
    private String idCorp = "bbaaacddaf";
    /**
     * Holds only the bitmap of the current call; each step replaces it with its output.
     */
    private Bitmap bitmap;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (ACTION.equals(action)) {
            String imageUrl = args.getString(0); // 截图url
            int x = args.getInt(1);              // 截图坐标，x
            int y = args.getInt(2);              // 截图坐标，y
            int w = args.getInt(3);              // 截图宽度
            int h = args.getInt(4);              // 截图高度
            int degree = args.getInt(5);         // 旋转角度
            double scale = args.getDouble(6);    // 缩放比例
            /**
             * 缓存目录初始化
             */
            String savaUrl = Environment.getExternalStorageDirectory().getPath() + "/"+ idCorp + "/" + "temp/";
            File file = new File(savaUrl);
            // The folder must exist before saveBitmapFile writes into it.
            if(!file.exists()) file.mkdirs();
            // The name is the current time in milliseconds, so each call normally gets a new file.
            String fileName = System.currentTimeMillis()+".jpg";



            /**
             * 截图
             */
            bitmap = ImgUtils.returnBitMap(imageUrl);
            // Rotation runs before cropping, so x, y, w and h are applied to the rotated bitmap.
            bitmap = ImgUtils.rotateImg(bitmap,degree);
            bitmap = ImgUtils.ImageCrop(bitmap,x,y,w,h,scale);
            bitmap = ImgUtils.comp(bitmap);

            /**
             * 图片保存及响应
             */
            if (ImgUtils.saveBitmapFile(bitmap, savaUrl + fileName)) {
                callbackContext.success(savaUrl + fileName);
                return true;
            } else {
                callbackContext.error("切图失败");
            }
        } else {
            callbackContext.error("切图失败");
        }

        // Returns false both for unknown actions and when saving fails, after error has been sent.
        return false;
    }


}
