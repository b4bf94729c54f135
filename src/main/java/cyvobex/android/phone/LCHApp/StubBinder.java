/*
 * SimpleAdapter binder that puts Bitmaps into ImageViews and turns {text, url} string pairs into
 * link TextViews that open the URL in a browser.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public class StubBinder implements SimpleAdapter.ViewBinder {
	
	public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Any ImageView takes this branch and data is cast to Bitmap, so image columns must map to
        // Bitmaps.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Bitmap image = (Bitmap) data;
            
            imageView.setImageBitmap(image);
            
            return true;
        } else if (view instanceof TextView && data instanceof String[]) {
            TextView textView = (TextView) view;
            
            // Index 0 holds the label and index 1 the URL.
            final String[] textAndUrl = (String[]) data;
            
            // If there was no URL specified, hide the View
            final String url = textAndUrl[1];
            // A null or empty URL hides the view, so no label is shown without a link.
            if (url == null || url.isEmpty()) {
            	textView.setVisibility(View.GONE);
            } else {
	            textView.setVisibility(View.VISIBLE);
            	textView.setText(textAndUrl[0]);
            	textView.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v)
	            	{
						// Use Intent to open location in browser
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Started through MainActivity.instance, not through this view's context.
						MainActivity.instance.startActivity(i);
	            	}
	            });
            }
            
            return true;
        } else {
            // Returning false lets SimpleAdapter apply its default binding to this view.
            return false;
        }
    }
}
