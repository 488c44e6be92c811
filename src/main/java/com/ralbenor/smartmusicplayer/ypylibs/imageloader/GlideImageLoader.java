/*
 * Each public overload builds a Glide request for one kind of source (a path, a Uri or a drawable
 * resource) and passes it to show. show adds the optional bitmap transformation and placeholder
 * and starts the load into the view. Any exception thrown while building or starting the request
 * is printed, and the view is left as it was.
 */
package com.ralbenor.smartmusicplayer.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views through Glide. The placeholder also stands in when a load fails.
 */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String path, int placeholderRes) {
        try {
            show(Glide.with(context).load(path), imageView, null, placeholderRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads with no transformation; the placeholder doubles as the error image.
     */
    public static void displayImage(Context context, ImageView imageView, Uri uri, int placeholderRes) {
        displayImage(context, imageView, uri, null, placeholderRes);
    }

    public static void displayImage(Context context, ImageView imageView, int drawableRes) {
        // Drawable loads pass a placeholder of 0, so they never set a placeholder or error image.
        displayImage(context, imageView, drawableRes, null);
    }

    public static void displayImage(Context context, ImageView imageView, Uri uri, Transformation<Bitmap> transformation, int placeholderRes) {
        try {
            show(Glide.with(context).load(uri), imageView, transformation, placeholderRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayImage(Context context, ImageView imageView, int drawableRes, Transformation<Bitmap> transformation) {
        try {
            show(Glide.with(context).load(drawableRes), imageView, transformation, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A placeholder of 0 means none.
     */
    private static void show(RequestBuilder<?> request, ImageView imageView, Transformation<Bitmap> transformation, int placeholderRes) {
        // A null transformation gives default options, so the image loads with no bitmap
        // transformation.
        RequestOptions options = transformation != null ? RequestOptions.bitmapTransform(transformation) : new RequestOptions();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        // into ties the request to the view, so a later load into the same view takes its place.
        request.apply(options).into(imageView);
    }
}
