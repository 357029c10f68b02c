/*
 * Runs the same 400 ms slide as ExpandAnimation, started from the parent's constructor, but swaps
 * its listener steps: the margin is reset when the slide starts and left alone when it ends.
 */
package heart.beat.monitor;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Slides the result panel back over the share menu. The panel's margin goes back to 0 as the slide
 * starts, so the slide runs from the menu's edge to the left.
 */
public class CollapseAnimation extends ExpandAnimation {

	public CollapseAnimation(LinearLayout layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(layout, width, fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		setLeftMargin(0);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
