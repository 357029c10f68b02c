/*
 * Holds no state of its own: onDraw reads the colour from HeartRateMonitor each time, so
 * invalidating the view is all a state change needs.
 */
package heart.beat.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The beat indicator of the main screen: a solid circle, green or red as
 * HeartRateMonitor.getCurrent() says. HeartRateMonitor redraws it on each change of state.
 */
public class HeartbeatView extends View {

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HeartbeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(HeartRateMonitor.getCurrent() == HeartRateMonitor.TYPE.GREEN ? Color.GREEN : Color.RED);
		// The radius is half the shorter side, so the circle fits: a 100x60 view gets centre (50,
		// 30) and radius 30.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
