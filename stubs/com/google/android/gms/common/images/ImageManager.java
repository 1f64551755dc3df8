/*
 * Stand-in for Google Play services' ImageManager: puts an image Uri into a view, here and now.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {

	public static ImageManager create(Context context) {
		return new ImageManager();
	}

	/**
	 * Shows the image at uri in view; a null uri leaves the view empty.
	 */
	public void loadImage(ImageView view, Uri uri) {
		view.setImageURI(uri);
	}
}
