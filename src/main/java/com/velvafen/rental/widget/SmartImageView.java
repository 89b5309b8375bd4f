/*
 * Loads an image from a URL into this view through the Universal Image Loader, showing the given
 * drawable for an empty address or a failed load.
 */
package com.velvafen.rental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 按网址加载图片的ImageView；网址为空或加载失败时显示备用图片
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared loader is set up with default settings on first use, so callers need not
		// initialise it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(fallbackResource)
				.showImageOnFail(fallbackResource)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		imageLoader.displayImage(url, this, options);
	}
}
