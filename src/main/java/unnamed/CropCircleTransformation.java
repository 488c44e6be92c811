/*
 * Wraps Glide's circle crop as a bitmap transformation whose instances are all interchangeable, so
 * they share one memory and disk cache identity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import jp.wasabeef.glide.transformations.BitmapTransformation;

import java.security.MessageDigest;

/** @deprecated 已弃用 */
@Deprecated
public class CropCircleTransformation extends BitmapTransformation {

    @Override
    protected Bitmap transform(
            Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's circle crop returns a square bitmap whose side is the smaller of outWidth and
        // outHeight, drawn into a bitmap taken from the pool.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, which matches the fixed hashCode and the unchanging
        // disk cache key.
        return o instanceof CropCircleTransformation;
    }

    @Override
    public int hashCode() {
        return 1288474723;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // This string is the only input to the disk cache key, so changing it means earlier cached
        // results are no longer found.
        messageDigest.update(
                ("jp.wasabeef.glide.transformations.CropCircleTransformation" + ".1").getBytes(Key.CHARSET));
    }

    @Override
    public String toString() {
        return "CropCircleTransformation()";
    }
}
