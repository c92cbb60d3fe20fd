package air.cn.daydaycook.mobile.weixin_community;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails for shared messages.
 */
public class Utility {

    /** WeChat takes a message thumbnail of at most 32 KB. */
    private static final int THUMB_LIMIT = 32 * 1024;

    /**
     * The picture as JPEG bytes under WeChat's thumbnail limit, scaled down as needed; null for no
     * picture. The picture itself is left as it is.
     */
    public static byte[] bmpToByteArray2(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        for (int size = Math.min(side, 240); ; size /= 2) {
            float scale = (float) size / side;
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            if (thumb != bitmap) {
                thumb.recycle();
            }
            if (out.size() <= THUMB_LIMIT || size <= 1) {
                return out.toByteArray();
            }
        }
    }
}
