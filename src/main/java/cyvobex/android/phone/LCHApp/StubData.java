/*
 * Holds one stub's texts, URLs and image for the list; the getters return the fields unchanged,
 * except for the embedded outline URL and the rounded image.
 */
package cyvobex.android.phone.LCHApp;

import android.graphics.Bitmap;

public class StubData {
	// Constants
	final static String GOOGLE_DOCS_EMBED = "http://docs.google.com/gview?embedded=true&url=";
	
	private String _mainText;
	private String _secondaryText;
	private String _urlImage;
	private String _urlOutline;
	private String _urlVideo;
	private Bitmap _image;
	
	public StubData(String mainText, String secondaryText, String urlImage, String urlOutline, String urlVideo) {
		this._mainText = mainText;
		this._secondaryText = secondaryText;
		this._urlOutline = urlOutline;
		this._urlImage = urlImage;
		this._urlVideo = urlVideo;
	}
	
	/**
	 * This form leaves _urlVideo null, so getUrlVideo returns null.
	 */
	public StubData(String mainText, String secondaryText, String urlImage, String urlOutline) {
		this._mainText = mainText;
		this._secondaryText = secondaryText;
		this._urlOutline = urlOutline;
		this._urlImage = urlImage;
	}
	
	public String getMainText() {
		return this._mainText;
	}
	
	public String getSecondaryText() {
		return this._secondaryText;
	}
	
	public String getUrlOutline() {
		return this._urlOutline;
	}
	
	// Gets a URL for an embedded Google Docs page
	public String getUrlOutlineGoogleDocsEmbedded() {
		// A non-empty outline URL is appended as-is after GOOGLE_DOCS_EMBED, with no encoding;
		// null or empty is returned unchanged.
		if (this._urlOutline != null && !this._urlOutline.isEmpty())
			return GOOGLE_DOCS_EMBED + this._urlOutline;
		else
			return this._urlOutline;
	}
	
	public String getUrlImage() {
		return this._urlImage;
	}
	
	public String getUrlVideo() {
		return this._urlVideo;
	}
	
	public Bitmap getImage() {
		// Each call passes the stored bitmap to getRoundedCornerBitmap with 3; when no image is
		// set, it returns null.
		if (this._image != null)
			return LCHApplication.getRoundedCornerBitmap(this._image, 3);
		else
			return this._image;
	}
	
	public void setImage(Bitmap image) {
		this._image = image;
	}
}
