/*
 * Keeps a stack of views for one tab inside an ActivityGroup. onCreate starts the Market activity
 * as the root view. replaceView pushes a view onto the history list and shows it, while back,
 * backToRoot and backToRootAnimate pop views and show whatever is then on top. The static group
 * field points at the last created instance, so child activities can push onto and pop from this
 * stack. Animated pops change history only in onAnimationEnd, so the outgoing view stays on the
 * list while it plays.
 */
package it.weblink.pulsar123;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.alessio.Utility.PublicProcedures;

import java.util.ArrayList;

public class NavigationMarket extends ActivityGroup {
	/**
	 * Views in display order: index 0 is the root added in onCreate and the last element is the
	 * one on screen.
	 */
	private ArrayList<View> history;
	public static NavigationMarket group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		
	
		// Set before the root activity starts, so that activity can already reach this stack
		// through group.
		group = this;
		
		View view = getLocalActivityManager().startActivity("ListView",
				new Intent(this, Market.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		history.add(view);
		setContentView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);

		Animation animOut = AnimationUtils.loadAnimation(this,
				R.anim.push_in_activity);
		v.startAnimation(animOut);
	}

	public void back() {
		// With only the root left, nothing is popped and the parent activity is handed to
		// PublicProcedures.chiudi_app instead.
		if (history.size() > 1) {
			View v = history.get(history.size() - 1);
			Animation animOut = AnimationUtils.loadAnimation(this,
					R.anim.push_out_activity);
			animOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					history.remove(history.size() - 1);
					setContentView(history.get(history.size() - 1));
				}
			});
			v.startAnimation(animOut);
		} else {
			PublicProcedures.chiudi_app(getParent());
		}
	}

	public void backToRootAnimate() {
		View v = history.get(history.size() - 1);
		Animation animOut = AnimationUtils.loadAnimation(this,
				R.anim.push_out_activity);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes from the end until one view is left; for example, with three views two
				// are removed and the root is shown.
				while (history.size() > 1)
					history.remove(history.size() - 1);
				setContentView(history.get(history.size() - 1));
			}
		});
		v.startAnimation(animOut);
	}
	
	public void backToRoot() {
		while (history.size() > 1)
			history.remove(history.size() - 1);
		setContentView(history.get(history.size() - 1));
	}

	@Override
	public void onBackPressed() {
		// Delegates to the static instance, so the system back key pops one view from the shared
		// stack.
		group.back();
	}
}
