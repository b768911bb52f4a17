/*
 * Downloads one image over HTTP and decodes it into a Bitmap. The URL joins a fixed base, a size
 * folder and a path. A non-200 status or an IOException becomes ApiException, and bytes that
 * cannot be decoded return null. Because the method is static synchronized, calls run one at a
 * time and share one read buffer.
 */
package com.belvevo.android.peter.wagih.workerThtread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncTaskHelper {

    private static final String logTag = "DogsTalkLog";
    private static final String imageLoadUrl = "http://images.example/UploadFiles/resized/";
    private static final int HTTP_STATUS_OK = 200;
    private static final String big = "BigImage/";
    private static final String small = "Thumb/";

    /**
     * Shared across calls; the class-level lock on the download method keeps a single download
     * reading into it at a time.
     */
    private static byte[] buff = new byte[1024];


    /**
     * params[0] is the size folder and params[1] the path; fewer than two arguments throws an
     * index exception.
     */
    protected static synchronized Bitmap downloadImageFromTheServer(String... params) throws ApiException {
        String size = params[0];    // big or small
        String path = params[1];

        Bitmap bmp = null;

        // No separator is inserted: size "Thumb/" and path "a.jpg" give the base followed by
        // "Thumb/a.jpg".
        String urlComp = imageLoadUrl + size + path;
        Log.d(logTag, "Requested " + urlComp);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urlComp);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new ApiException("Invalid response from server: " + response.getStatusLine());
            }
            InputStream in = response.getEntity().getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int readCount;
            // Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
            // stream.
            while ((readCount = in.read(buff)) != -1) {
                content.write(buff, 0, readCount);
            }
            byte[] data = content.toByteArray();
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            throw new ApiException("Problem communicating with the server", e);
        }

        return bmp;
    }


    public static class ApiException extends Exception
    {
        private static final long serialVersionUID = 1L;
        public ApiException(String msg) {
            super(msg);
        }
        public ApiException(String msg, Throwable thr) {
            super(msg, thr);
        }
    }


}
