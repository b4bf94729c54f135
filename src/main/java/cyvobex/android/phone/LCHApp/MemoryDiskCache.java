package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Shared part of ImageCache and XMLCache: a memory cache sized as a share of the heap, written
 * through to files in the app's cache folder so that entries outlive the process.
 */
public abstract class MemoryDiskCache<V> {

	public static class CacheParams {
		File diskCacheDir;
		int memCacheSizeKb = 1024;

		public CacheParams(Context context, String dir) {
			diskCacheDir = new File(context.getCacheDir(), dir);
		}

		public void setMemCacheSizePercent(Context context, float percent) {
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, V> mMemoryCache;
	private final File mDiskCacheDir;

	protected MemoryDiskCache(CacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
		mMemoryCache = new LruCache<String, V>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, V value) {
				return Math.max(1, sizeKb(value));
			}
		};
	}

	abstract int sizeKb(V value);

	abstract void write(V value, OutputStream out) throws IOException;

	abstract V read(File file) throws IOException;

	/** A null value is not cached. */
	protected void add(String key, V value) {
		if (key == null || value == null)
			return;
		mMemoryCache.put(key, value);
		try {
			OutputStream out = new FileOutputStream(file(key));
			write(value, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected V get(String key) {
		V value = mMemoryCache.get(key);
		if (value == null && file(key).exists()) {
			try {
				value = read(file(key));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (value != null)
				mMemoryCache.put(key, value);
		}
		return value;
	}

	public void removeFromCache(String key) {
		mMemoryCache.remove(key);
		file(key).delete();
	}

	public void clearMemoryCache() {
		mMemoryCache.evictAll();
	}

	/** Entries reach the disk as they are added, so nothing waits to be written. */
	public void flush() {
	}

	public void close() {
	}

	/** Empties the memory and the disk. */
	public void clearCache() {
		clearMemoryCache();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}

	private File file(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(mDiskCacheDir, Integer.toHexString(key.hashCode()));
		}
	}
}
