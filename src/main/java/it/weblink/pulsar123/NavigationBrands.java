/*
 * Runs a tab's own stack of views inside one ActivityGroup, with Trattamenti as the root started
 * at creation. The static group field lets child activities push and pop views. replaceView pushes
 * a view with an enter animation. back animates the top view out and pops it when the animation
 * ends, or closes the app when only the root remains; the backToRoot methods trim the history to
 * its first view.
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

public class NavigationBrands extends ActivityGroup 
{
	private ArrayList<View> history;
	/**
	 * Set to the most recently created instance; children call NavigationBrands.group to navigate.
	 */
	public static NavigationBrands group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		history = new ArrayList<View>();
		
		group = this;
		
		View view = getLocalActivityManager().startActivity("ListView", new Intent(this, Trattamenti.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		
		history.add(view);
		
		this.setContentView(view);
	}
	
	/**
	 * Every call grows the history by one view; only back and the backToRoot methods shrink it.
	 */
	public void replaceView(View v)
	{
		history.add(v);
		this.setContentView(v);
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_in_activity);
		v.startAnimation(animOut);
	}
	
	public void back()
	{
		// At the root, with one view, Back closes the app instead of popping.
		if(history.size()>1)
		{
			// The pop waits until the animation ends, so the outgoing view stays visible while it
			// slides out.
			final View v = history.get(history.size()-1);
			Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_out_activity);
			animOut.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) 
				{
					history.remove(history.size()-1);
					NavigationBrands.this.setContentView(history.get(history.size()-1));
				}
			});
			v.startAnimation(animOut);
		}
		else PublicProcedures.chiudi_app(this.getParent());
	}
	
	/**
	 * Example: with history [root, A, B], B animates out, then the history becomes [root] and root
	 * is shown. With only root, root animates out and is set again.
	 */
	public void backToRootAnimate()
	{
		final View v = history.get(history.size()-1);
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_out_activity);
		animOut.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) 
			{
				while(history.size()>1)
					history.remove(history.size()-1);
				NavigationBrands.this.setContentView(history.get(history.size()-1));
			}
		});
		v.startAnimation(animOut);
	}
	
	/**
	 * Same trimming as backToRootAnimate, but immediate and without animation.
	 */
	public void backToRoot()
	{
		while(history.size()>1)
			history.remove(history.size()-1);
		this.setContentView(history.get(history.size()-1));
	}
	
	@Override
	public void onBackPressed() 
	{
		// Delegates to the shared group's back(), which pops one view or closes the app at the
		// root.
		group.back();
	}
}
