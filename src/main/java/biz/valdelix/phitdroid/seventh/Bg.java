/*
 * Fills its whole area with App.instance.bgColor, so App.initBg must have set the theme colour
 * before this view draws.
 */
package biz.valdelix.phitdroid.seventh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Bg extends View {
	public Bg(Context c, AttributeSet a) {
		super(c, a);
	}
	@Override
	protected void onDraw(Canvas c) {
		c.drawColor(App.instance.bgColor);
	}
}
