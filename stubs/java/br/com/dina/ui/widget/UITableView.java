// Stand-in for the UITableView library (br.com.dina.ui): a grouped list of rows, a rounded white
// box with one row per BasicItem (ALTEZZA_RIGA_DP high, a 1px divider between rows), built by
// commit(); a tap on a clickable row calls the ClickListener with the row's index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {
	
	private static final int ALTEZZA_RIGA_DP = 45;
	
	public interface ClickListener {
		void onClick(int index);
	}
	
	private List<BasicItem> elementi = new ArrayList<BasicItem>();
	private ClickListener listener;
	
	public UITableView(Context context) {
		this(context, null);
	}
	
	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		GradientDrawable sfondo = new GradientDrawable();
		sfondo.setColor(Color.WHITE);
		sfondo.setStroke(1, Color.LTGRAY);
		sfondo.setCornerRadius(dp(8));
		setBackgroundDrawable(sfondo);
	}
	
	public void addBasicItem(BasicItem item) {
		elementi.add(item);
	}
	
	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
	
	public void commit() {
		removeAllViews();
		for (int i = 0; i < elementi.size(); i++) {
			if (i > 0) {
				View divisore = new View(getContext());
				divisore.setBackgroundColor(Color.LTGRAY);
				addView(divisore, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			addView(creaRiga(elementi.get(i), i), new LayoutParams(LayoutParams.MATCH_PARENT, dp(ALTEZZA_RIGA_DP)));
		}
	}
	
	private View creaRiga(BasicItem item, final int indice) {
		LinearLayout riga = new LinearLayout(getContext());
		riga.setOrientation(VERTICAL);
		riga.setPadding(dp(10), dp(4), dp(10), dp(4));
		
		TextView titolo = new TextView(getContext());
		titolo.setText(item.getTitle());
		titolo.setTextColor(Color.BLACK);
		titolo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		riga.addView(titolo);
		
		TextView sottotitolo = new TextView(getContext());
		sottotitolo.setText(item.getSubtitle());
		sottotitolo.setTextColor(Color.GRAY);
		sottotitolo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		riga.addView(sottotitolo);
		
		if (item.isClickable()) {
			riga.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(indice);
					}
				}
			});
		}
		return riga;
	}
	
	private int dp(int valore) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valore, getResources().getDisplayMetrics());
	}
	
}
