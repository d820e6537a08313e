/*
 * Pairs a bitmap with its current rectangle (src) and its target rectangle (dest). moveTo returns
 * a same-size copy of src placed at the new top-left and leaves src unchanged. contains hit-tests
 * src, and isOk is true only when src exactly equals dest.
 */
package com.jaltetix.finwod;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MoveImage {
    private Bitmap image;
    private Rect src;
    private Rect dest;

    public MoveImage(Bitmap image, Rect src, Rect dest) {
        this.image = image;
        this.src = src;
        this.dest = dest;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Rect getSrc() {
        return src;
    }

    public void setSrc(Rect src) {
        this.src = src;
    }

    public Rect getDest() {
        return dest;
    }

    public void setDest(Rect dest) {
        this.dest = dest;
    }

    public Rect moveTo(int x, int y) {
        // For example, src (10,10,60,40) moved to (100,0) gives (100,0,150,30).
        Rect to = new Rect(src);
        to.offsetTo(x,y);
        return to;
    }

    public boolean contains(int x, int y) {
        return src.contains(x, y);
    }

    public boolean isOk() {
        return src.equals(dest);
    }
}
