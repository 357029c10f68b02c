/*
 * Each instance starts itself in its constructor, so constructing one is what runs the slide, and
 * CollapseAnimation reuses this while swapping only the listener steps. setLeftMargin is the one
 * place the panel's resting spot changes.
 */
package heart.beat.monitor;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the result panel right by the menu width, so the share menu under it shows. It starts
 * itself on the panel, and once it ends the panel stays there: its left margin becomes the width.
 */
public class ExpandAnimation extends TranslateAnimation implements AnimationListener {

	LinearLayout slidingPanel;
	int panelWidth;

	public ExpandAnimation(LinearLayout layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		slidingPanel = layout;
		panelWidth = width;
		setDuration(400);
		// The listener is this object, so a subclass's overrides of the start and end steps are
		// what run.
		setAnimationListener(this);
		slidingPanel.startAnimation(this);
	}

	/**
	 * Moves the panel's resting place to the given left margin.
	 */
	void setLeftMargin(int margin) {
		// The cast needs the panel's parent to be a FrameLayout; the same params object is changed
		// and set back, so anyone holding it sees the new margin.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = margin;
		slidingPanel.setLayoutParams(params);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		setLeftMargin(panelWidth);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
