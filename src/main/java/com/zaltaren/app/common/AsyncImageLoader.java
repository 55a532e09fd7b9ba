/*
 * Loads bitmaps off the calling thread through PicUtil and hands them back through ImageCallback,
 * keeping soft references in a synchronized map keyed by URL. loadDrawable returns a cached bitmap
 * at once, or returns null while a worker thread fetches the image, stores it and posts it to a
 * Handler that runs the callback.
 */
package com.zaltaren.app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zaltaren.util.PicUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader{  
    //在内存中缓存已加载的图片  
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
      
    public AsyncImageLoader(){  
          
    }  
    /**
     * A cache hit removes the entry, so the next call for the same URL fetches again; a cleared
     * soft reference falls through to a fresh load.
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback){  
        //如果缓存过就从缓存中取出数据  
        if(imageCache.containsKey(imageUrl)){  
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);  
            final Bitmap bitmap = softReference.get();  
            if(bitmap != null ){  
                imageCache.remove(imageUrl);
                return bitmap;
            } 
        }  
        // Created on the calling thread, so the callback runs there; that thread needs a Looper.
        final Handler handler = new Handler(){  
            public void handleMessage(Message message) {  
            	Bitmap bm = (Bitmap) message.obj;
                imageCallback.imageLoaded(bm, imageUrl);  
            }  
        };  
          
        //缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中  
        new Thread(){
        	@Override
            public void run() {  
            	Bitmap bitmap = loadImageFromUrl(imageUrl);
            	// The entry is stored even when the fetch returned null, and the callback then
            	// receives null.
            	imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));  
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);  
            }  
        }.start();  
        return null;  
    }  
      
    public static Bitmap loadImageFromUrl(String url){  
    	Bitmap bitmap = PicUtil.getBitmap(url);
    	return bitmap;
    }  




//回调接口  
public interface ImageCallback {  
    public void imageLoaded(Bitmap bitmap, String imageUrl);  
}  
      
}
