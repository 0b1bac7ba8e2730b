// Stand-in for PopoverView (com.daniel.lupianez.casares): a popover that shows an inflated layout
// inside a given ViewGroup, just below (or above, when there is no room) a given rectangle, so the
// activity's findViewById finds the layout's views; dismissing it removes it from the group, as does
// a tap outside the layout.
package com.daniel.lupianez.casares;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PopoverView extends RelativeLayout {
	
	private View contenuto;
	private Point dimensione;
	
	public PopoverView(Context context, int layoutId) {
		super(context);
		contenuto = LayoutInflater.from(context).inflate(layoutId, this, false);
		contenuto.setClickable(true);
		//un tocco fuori dal contenuto chiude il popover
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissPopover(true);
			}
		});
	}
	
	public void setContentSizeForViewInPopover(Point size) {
		dimensione = size;
	}
	
	//Il rettangolo e' in coordinate dello schermo, come lo da getFrameForView
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		int[] origine = new int[2];
		group.getLocationOnScreen(origine);
		
		int larghezza = dimensione != null ? dimensione.x : LayoutParams.WRAP_CONTENT;
		int altezza = dimensione != null ? dimensione.y : LayoutParams.WRAP_CONTENT;
		int x = rect.centerX() - origine[0] - Math.max(larghezza, 0) / 2;
		int y = rect.bottom - origine[1];
		if (group.getWidth() > 0) {
			x = Math.max(0, Math.min(x, group.getWidth() - Math.max(larghezza, 0)));
		}
		if (group.getHeight() > 0 && y + Math.max(altezza, 0) > group.getHeight()) {
			y = Math.max(0, rect.top - origine[1] - Math.max(altezza, 0));
		}
		
		LayoutParams parametri = new LayoutParams(larghezza, altezza);
		parametri.leftMargin = x;
		parametri.topMargin = y;
		addView(contenuto, parametri);
		
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public static Rect getFrameForView(View v) {
		int[] posizione = new int[2];
		v.getLocationOnScreen(posizione);
		return new Rect(posizione[0], posizione[1], posizione[0] + v.getWidth(), posizione[1] + v.getHeight());
	}
	
	public void dissmissPopover(boolean animated) {
		ViewGroup padre = (ViewGroup) getParent();
		if (padre != null) {
			padre.removeView(this);
		}
		removeView(contenuto);
	}
	
}
