/*
 * Downloads url on a new thread into the app's cache folder, then decodes that file and sets the
 * bitmap on the view through the main looper. The file name is the url's hashCode in hex. The same
 * url therefore always overwrites the same file, and two urls with equal hash codes share one
 * file.
 */
package com.weldeno.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.weldeno.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image into the cache folder on a background thread and shows it in the view, if
 * one is given.
 */
public class ImageLoader {

    public static void load(Context context, final String url, final ImageView view) {
        final File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    out.write(HttpClient.readAll(in));
                } catch (Exception e) {
                    LogUtil.error("ImageLoader", url + ": " + e.getMessage());
                    // On failure nothing is posted, so the view keeps whatever it showed before.
                    return;
                }
                if (view != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                        }
                    });
                }
            }
        }).start();
    }
}
