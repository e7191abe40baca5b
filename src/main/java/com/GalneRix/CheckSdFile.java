package com.GalneRix;

import java.io.File;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 判断网络文件是否存在本地目录下
 */
public class CheckSdFile extends Plugin {


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		
		PluginResult result = null;
        String url;
        String dirPath; //存放md5路径,返回给前端的路径
        String filepath; //存放md5文件路径,返回给前端的路径
        String tempNewUrl;
        if (action.equals("checkFile")) {
            try {

                url = args.getString(0);
                // The match can occur anywhere in the string, not only at its start.
                if(url.indexOf("/mnt/sdcard/")!=-1){
                	
                	//直接后缀名加.html 返回给前端
                	String path = url.substring(url.indexOf("/"),url.lastIndexOf("/"));
                	// Example: "/mnt/sdcard/a/b.mp3" gives path "/mnt/sdcard/a" and fileName
                	// "/b.html". Because fileName keeps its leading slash, path+fileName on the
                	// next lines is "/mnt/sdcard/a/b.html".
                	String fileName = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."))+".html";
                	File isExistFile = new File(path, fileName);
                	//判断文件是否存在
                	if(isExistFile.exists()){
                		JSONObject object = new JSONObject();
                        object.put("sdURL", path+fileName);
                        result = new PluginResult(PluginResult.Status.OK, object);
                	}else{
                		result = new PluginResult(PluginResult.Status.ERROR);
                	}
                	
                }else{

                	//去掉 http:// 与 ?from=app 后缀
        			tempNewUrl = url
        					.replaceAll("http://", "")
        					.replaceAll("\\?from=app", "")
        					.replaceAll("&from=app","");

        			dirPath = tempNewUrl.substring(tempNewUrl.indexOf("/"), tempNewUrl.lastIndexOf("/")); // 文件路径
        			filepath =tempNewUrl.substring(tempNewUrl.lastIndexOf("/"), tempNewUrl.length()); // 文件名称
        			//按网址给出md5路径和md5文件名

        			if (tempNewUrl.indexOf("img.appmaker.example") != -1) {
        				// URLs from img.appmaker.example are looked up in the netdisk subfolder,
        				// all others directly under temp. The path placed in sdURL must be rebuilt
        				// with exactly the same pieces as this File.
        				File isExistFile = new File("/mnt/sdcard/bbaaacddaf/temp/netdisk/" + MD532.Md5(dirPath),MD532.Md5(filepath)+ ".html");
        				if (isExistFile.exists()){
        					JSONObject object = new JSONObject();
        					object. put("sdURL", "/mnt/sdcard/bbaaacddaf/temp/netdisk/"+ MD532.Md5(dirPath)+ "/"+ MD532.Md5(filepath)+ ".html");
        					result = new PluginResult(PluginResult.Status.OK,object);
        				} else {
        					result = new PluginResult(PluginResult.Status.ERROR);
        				}
        			} else {
        				File isExistFile = new File("/mnt/sdcard/bbaaacddaf/temp/"+ MD532.Md5(dirPath),MD532.Md5(filepath) + ".html");
        				if (isExistFile.exists()) {
        					JSONObject object = new JSONObject();
        					object.put("sdURL", "/mnt/sdcard/bbaaacddaf/temp/"+ MD532.Md5(dirPath) + "/"+ MD532.Md5(filepath)+ ".html");
        					// Only this branch adds the extra "sd" key to the result.
        					object.put("sd", "open on sdcard!");
        					result = new PluginResult(PluginResult.Status.OK,object);
        				} else {
        					result = new PluginResult(PluginResult.Status.ERROR);
        				}
        			}

        		
                }



            } catch (Exception e) {
                // Index errors from URLs without the expected slashes or dots also end up here.
                result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
            }
        } else {
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        return result;
		
	}


	/**
	 * Returns true when the text between the last slash (or the start, if there is none) and the
	 * last dot is exactly 32 characters. Example: "x/" + 32 chars + ".html" gives true. If there
	 * is no dot, or the last dot comes before the last slash, substring throws.
	 */
	public static Boolean verdictMd5(String url) {
		
		boolean b =true;
		if(url.lastIndexOf("/") == -1){
			if(url.substring(0, url.lastIndexOf(".")).length() != 32 ){
				b = false;
			}
		}else
			if(url.substring(url.lastIndexOf("/")+1, url.lastIndexOf(".")).length() != 32 ){
				b = false;
			}
		return b;
	}
  

}
