// Compile-time stand-in for the support RenderScript Allocation (see RenderScript): holds the
// pixels of a bitmap and copies them back.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap.copy(bitmap.getConfig(), true));
    }

    public Object getElement() {
        return bitmap.getConfig();
    }

    public void copyTo(Bitmap target) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        target.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
