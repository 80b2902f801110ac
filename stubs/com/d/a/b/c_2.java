// Stand-in for the image loader's display options under their short names; hands on to Universal Image Loader 1.9.5.
package com.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Delay before loading, in milliseconds. */
        public a a(int delay) {
            builder.delayBeforeLoading(delay);
            return this;
        }

        /** Cache in memory. */
        public a a(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Cache on disk. */
        public a b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public a a(com.d.a.b.c.b displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
