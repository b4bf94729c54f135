/*
 * Fits bitmaps into the shared memory-and-disk cache. The add and get wrappers pass straight
 * through to it, while the three overrides tell it how large a bitmap is and how to write one to a
 * file and read it back.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.OutputStream;

/**
 * Bitmaps by URL, in memory and as PNG files.
 */
public class ImageCache extends MemoryDiskCache<Bitmap> {

	public static class ImageCacheParams extends CacheParams {
		public ImageCacheParams(Context context, String dir) {
			super(context, dir);
		}
	}

	public ImageCache(ImageCacheParams params) {
		super(params);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		add(key, bitmap);
	}

	public Bitmap getBitmapFromCache(String key) {
		return get(key);
	}

	@Override
	int sizeKb(Bitmap bitmap) {
		// Whole kilobytes, rounded down, so a bitmap under 1 KB counts as 0 here.
		return bitmap.getByteCount() / 1024;
	}

	@Override
	void write(Bitmap bitmap, OutputStream out) {
		// PNG is lossless, so the quality argument has no effect on what is stored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	@Override
	Bitmap read(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}
}
