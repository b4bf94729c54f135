/*
 * Fits feed XML strings into the shared memory-and-disk cache. The wrappers pass straight through
 * to it, and the overrides give a string's size and store it as UTF-8 text, reading it back the
 * same way.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Feed XML by URL, in memory and as text files.
 */
public class XMLCache extends MemoryDiskCache<String> {

	public static class XMLCacheParams extends CacheParams {
		public XMLCacheParams(Context context, String dir) {
			super(context, dir);
		}
	}

	public XMLCache(XMLCacheParams params) {
		super(params);
	}

	public void addXmlToCache(String key, String xml) {
		add(key, xml);
	}

	public String getXmlFromCache(String key) {
		return get(key);
	}

	@Override
	int sizeKb(String xml) {
		// Counts two bytes per char: 3000 chars give 6000 / 1024 = 5 KB.
		return xml.length() * 2 / 1024;
	}

	@Override
	void write(String xml, OutputStream out) throws IOException {
		out.write(xml.getBytes("UTF-8"));
	}

	@Override
	String read(File file) throws IOException {
		return new String(LCHApplication.readStream(new FileInputStream(file)), "UTF-8");
	}
}
