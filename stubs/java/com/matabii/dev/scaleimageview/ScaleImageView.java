// Stand-in for ScaleImageView (com.matabii.dev.scaleimageview): a plain ImageView, without pinch zoom.
package com.matabii.dev.scaleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
