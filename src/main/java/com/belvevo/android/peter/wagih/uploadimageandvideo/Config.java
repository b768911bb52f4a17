/*
 * Holds the directory name and server endpoint used for file uploads.
 */
package com.belvevo.android.peter.wagih.uploadimageandvideo;

public class Config {

    public static final String IMAGE_DIRECTORY_NAME = "DogsTalk File Upload";
    // File upload url
    public static final String FILE_UPLOAD_URL = "http://192.168.1.4/AndroidFileUpload/fileUpload.php";
}
