/*
 * Shows one featured ad page: setData records link, image URL and running time, then takes the
 * bitmap from cache or decodes, resizes, rounds and caches it on a worker thread. Either way it
 * calls Featured.instance.tabFinishedLoading, first removing itself from Featured if no bitmap
 * came out. Featured then calls clearLoader to show the image, and duplicate makes the wrap-around
 * copies. A tap opens the link once Featured has loaded every tab.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

public class FeaturedTab extends RelativeLayout {
	ImageView mImageView;
	ImageView mShadowImageView;
	ImageView mLoadingImageView;
	ProgressBar mProgressBar;
	Bitmap mBitmap;
	String mImageUrl;
	String mLinkUrl;
	/**
	 * Milliseconds, as passed by Featured.parseXML.
	 */
	int mRunningTime;

	/**
	 * CORNER_RADIUS goes to getRoundedCornerBitmap; SHADOW_BOTTOM_OFFSET is in dp and lengthens
	 * the shadow below the image.
	 */
	private static final int CORNER_RADIUS = 6;
	private static final int SHADOW_BOTTOM_OFFSET = 25;

	String className;
	
	public FeaturedTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		className = getClass().getSimpleName();
	}

	@Override
	protected void onFinishInflate() {
		mImageView = (ImageView) this.findViewById(R.id.featuredTabImage);
		mShadowImageView = (ImageView) this.findViewById(R.id.featuredTabShadow);
		mLoadingImageView = (ImageView) this.findViewById(R.id.featuredTabLoadingImage);
		mProgressBar = (ProgressBar) this.findViewById(R.id.featuredTabProgressBar);

		mLoadingImageView.setBackgroundResource(R.drawable.rectangle_white);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until all tabs are loaded, or when the entry had no link.
				if (mLinkUrl != null && Featured.instance.mTabsLoaded) {
					try {
						LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel(className + ":content_image")
						.build());
						
						if (!LCHApplication.isConnected(FeaturedTab.this.getContext())) {
							LCHApplication.instance.dialogNoInternet(FeaturedTab.this.getContext());
						} else { 
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
							FeaturedTab.this.getContext().startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);

					}
				}
			}
		});
	}

	public void setData(final String urlLink, final String urlImage, final int runningTime) {
		mRunningTime = runningTime;
		mLinkUrl = urlLink;
		mImageUrl = urlImage;

		// A hit reports at once on the calling thread; Featured.parseXML clears this entry first,
		// so its tabs take the download path.
		Bitmap bm = MainActivity.getBitmapFromCache(mImageUrl);
		if (bm != null) {
			mBitmap = bm;
			if (Featured.instance != null)
				Featured.instance.tabFinishedLoading();
		}
		else {
			GenericAsyncTask task = new GenericAsyncTask();
			task.background = new Runnable() {
				public void run() {
					// Skips all work if Featured was detached meanwhile.
					if (Featured.instance != null) {
						Bitmap result = LCHApplication.decodeBitmapFromUrl(mImageUrl, Featured.instance.mPageImageWidth, Featured.instance.mPageImageHeightMax);
						result = LCHApplication.getRoundedCornerBitmap(getResizedBitmap(result), CORNER_RADIUS);

						if (result != null) {
							MainActivity.addBitmapToCache(mImageUrl, result);
							mBitmap = result;
						}
						else if (Featured.instance != null) {
							Featured.instance.removeTab(FeaturedTab.this);
						}
						// Reports whether or not decoding worked, so Featured's count can still
						// complete.
						if (Featured.instance != null)
							Featured.instance.tabFinishedLoading();
					}
				}};
			task.callback = new Runnable() {
				public void run() {
				}};
			task.execute();

			Featured.instance.mTasks.add(task);
		}
	}

	/**
	 * Null checks cover detached tabs, whose view fields onDetachedFromWindow cleared.
	 */
	public void clearLoader() {
		if (mImageView != null)
			mImageView.setImageBitmap(mBitmap);
		if (mShadowImageView != null && mBitmap != null)
			mShadowImageView.getLayoutParams().height = mBitmap.getHeight() + LCHApplication.dp2px(SHADOW_BOTTOM_OFFSET);
		if (mLoadingImageView != null)
			mLoadingImageView.setBackgroundResource(0);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}

	public int getRunningTime() {
		return mRunningTime;
	}

	/**
	 * Copies the data and the same bitmap into a new tab without starting a load; the copy shows
	 * its image only after clearLoader.
	 */
	public FeaturedTab duplicate() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		FeaturedTab cpy = (FeaturedTab) inflater.inflate(R.layout.featured_tab, this, false);
		cpy.mBitmap = this.mBitmap;
		cpy.mImageUrl = this.mImageUrl;
		cpy.mLinkUrl = this.mLinkUrl;
		cpy.mRunningTime = this.mRunningTime;
		return cpy;
	}

	/**
	 * Scales to page width and crops the bottom past the max height: width 1000, max 1200, image
	 * 500x800 gives scale 2.0, height 1600, crop 400, result 1000x1200. Shorter results are not
	 * cropped.
	 */
	private Bitmap getResizedBitmap(Bitmap bm) {
		if (bm == null) { return null; }
		int width = bm.getWidth();
		int height = bm.getHeight();

		int newWidth = Featured.instance.mPageImageWidth;
		int maxHeight = Featured.instance.mPageImageHeightMax;

		float scaleWidth = ((float) newWidth) / width;

		int newHeight = (int) (height * scaleWidth);
		int heightCrop = Math.max(0, newHeight - maxHeight);

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleWidth);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight() - heightCrop);
		return resizedBitmap;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping references lets later clearLoader calls skip this view.
		mBitmap = null;
		mImageView = null;
		mLoadingImageView = null;
		mShadowImageView = null;
		mProgressBar = null;
		super.onDetachedFromWindow();
	}
}
