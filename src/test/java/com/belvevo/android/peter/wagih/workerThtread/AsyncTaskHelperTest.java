/*
 * Uploads a JPEG 6 pixels wide to the backend, fetches it back from "Thumb/" with
 * downloadImageFromTheServer and checks its decoded width. It then checks that asking for a name
 * that was never uploaded throws ApiException.
 */
package com.belvevo.android.peter.wagih.workerThtread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.belvevo.android.peter.wagih.aui.AppTestRunner;
import com.belvevo.android.peter.wagih.aui.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

/** downloadImageFromTheServer fetches and decodes an uploaded picture. */
@RunWith(AppTestRunner.class)
public class AsyncTaskHelperTest {

    @Test
    public void downloadsTheUploadedBitmapAndRefusesAnUnknownOne() throws Exception {
        TestSupport.startBackend();
        String name = TestSupport.upload(6);

        Bitmap bmp = AsyncTaskHelper.downloadImageFromTheServer("Thumb/", name);
        assertEquals(6, bmp.getWidth());
        assertThrows(AsyncTaskHelper.ApiException.class, () -> AsyncTaskHelper.downloadImageFromTheServer("Thumb/", "missing.PNG"));
    }
}
