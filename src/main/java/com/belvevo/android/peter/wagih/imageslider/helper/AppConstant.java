/*
 * Holds fixed values for an image grid: column count, padding, an album name and the lowercase
 * extensions accepted as images.
 */
package com.belvevo.android.peter.wagih.imageslider.helper;

import java.util.Arrays;
import java.util.List;

public class AppConstant {

    public static final int NUM_OF_COLUMNS = 3;

    // Gridview image padding
    public static final int GRID_PADDING = 8;

    public static final String PHOTO_ALBUM = "NAT";

    // supported file formats
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg",
            "png");

}
