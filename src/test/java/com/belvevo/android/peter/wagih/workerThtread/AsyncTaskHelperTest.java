package com.belvevo.android.peter.wagih.workerThtread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.belvevo.android.peter.wagih.aui.TestSupport;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** downloadImageFromTheServer fetches and decodes an uploaded picture. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskHelperTest {

    @Test
    public void downloadsTheUploadedBitmapAndRefusesAnUnknownOne() throws Exception {
        TestSupport.startBackend();
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpPost post = new HttpPost("http://service.example/api/Upload/PostFile/");
        post.setEntity(MultipartEntityBuilder.create().addBinaryBody("FileContents", png.toByteArray())
                .addTextBody("FileExtention", ".PNG").addTextBody("OldFileName", "").addTextBody("userId", "").build());
        String name = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());

        Bitmap bmp = AsyncTaskHelper.downloadImageFromTheServer("Thumb/", name);
        assertEquals(6, bmp.getWidth());
        assertThrows(AsyncTaskHelper.ApiException.class, () -> AsyncTaskHelper.downloadImageFromTheServer("Thumb/", "missing.PNG"));
    }
}
