// Stand-in for the image loader's fade-in displayer under its short name; hands on to Universal Image Loader 1.9.5.
package com.d.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {
    public b(int durationMillis) {
        super(durationMillis);
    }
}
