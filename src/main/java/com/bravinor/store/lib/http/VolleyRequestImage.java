/*
 * Loads a remote image into a view through the shared Volley queue in one of three ways: a one-off
 * ImageRequest, an ImageLoader backed by BitmapCache, or a NetworkImageView bound to such a
 * loader. Each call builds a new ImageLoader over the same queue.
 */
package com.bravinor.store.lib.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;

public class VolleyRequestImage {
	
	/**
	 * A resource id of 0 means no placeholder and no error image are shown, since the Volley image
	 * helpers skip a zero id.
	 */
	private static final int defaultImageResId = 0;
	private static final int errorImageResId = 0;
	
	public static void setImageRequest(Context context,String URL,final ImageView imageView){
		// A max width and height of 0 keep the bitmap at full size; RGB_565 uses 2 bytes per
		// pixel, so a 1000x1000 image needs about 2 MB instead of 4 MB with ARGB_8888.
		ImageRequest imageRequest = new ImageRequest(URL, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				imageView.setImageBitmap(response);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// setBackgroundResource(0) removes the view's background; the image already shown
				// stays as it is.
				imageView.setBackgroundResource(errorImageResId);
			}
		});
		VolleyObject.getInstance(context).getRequestQueue().add(imageRequest);
	}
	
	public static void setImageLoader(Context context, String URL, ImageView imageView){
		ImageLoader imageLoader = new ImageLoader(VolleyObject.getInstance(context).getRequestQueue(), BitmapCache.getInstance(context));
		ImageListener imageListener = ImageLoader.getImageListener(imageView,defaultImageResId,errorImageResId);
		imageLoader.get(URL, imageListener);
	}
	
	public static void setNetWorkImageView(Context context, String URL, NetworkImageView networkImageView){
		ImageLoader imageLoader = new ImageLoader(VolleyObject.getInstance(context).getRequestQueue(), BitmapCache.getInstance(context));
		networkImageView.setDefaultImageResId(defaultImageResId);
		networkImageView.setErrorImageResId(errorImageResId);
		// NetworkImageView starts loading once it is laid out and cancels its own earlier request
		// when the URL changes.
		networkImageView.setImageUrl(URL, imageLoader);
	}

}
