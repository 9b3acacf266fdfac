// Stand-in for Mango (not served by any registry here): one image (URL or file path) for the Mango viewer.
package com.jelly.mango;

public class MultiplexImage {
    final String path;

    /** type: the kind of image; every image here is shown the same way, through Glide. */
    public MultiplexImage(String path, int type) {
        this.path = path;
    }
}
