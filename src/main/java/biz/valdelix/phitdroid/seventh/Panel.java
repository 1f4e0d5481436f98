/*
 * Renders one Model on a board of tiles imgs.width pixels wide and turns touches into moves. On
 * touch down it picks the piece under the finger and remembers the offset to the piece's corner.
 * While the finger moves, onDraw draws that piece under it. On touch up, Model.move snaps the
 * piece to the nearest cell, and a solving move saves progress through the provider and lets Main
 * refresh its message. The fields are set from outside; until model is set, nothing draws and
 * touches are ignored.
 */
package biz.valdelix.phitdroid.seventh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import biz.valdelix.phitdroid.seventh.model.Level;
import biz.valdelix.phitdroid.seventh.model.Model;

/** Draws the board, the target rectangle and the pieces, and drags the pieces by touch. */
public class Panel extends View {
	public Imgs4 imgs;
	public Main game;
	public Model model;
	public boolean slideMode, always_show_rectangle;
	public String theme;
	private final Paint paint = new Paint();
	/** The dragged piece (-1 for none), the finger and its offset from the piece's corner. */
	private int drag = -1;
	private float fx, fy, ox, oy;

	public Panel(Context c, AttributeSet a) {
		super(c, a);
	}
	@Override
	protected void onDraw(Canvas c) {
		if (model == null) {
			return;
		}
		Level l = model.l;
		int s = imgs.width;
		boolean light = "light".equals(theme);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(light ? Color.WHITE : Color.BLACK);
		c.drawRect(0, 0, App.BOARD_WIDTH * s, App.BOARD_HEIGHT * s, paint);
		paint.setStrokeWidth(3);
		// The target outline shows either permanently or only while a piece is being dragged.
		if (always_show_rectangle || drag >= 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(light ? Color.BLACK : Color.WHITE);
			c.drawRect(l.rx * s, l.ry * s, (l.rx + l.w) * s, (l.ry + l.h) * s, paint);
		}
		for (int p = 0; p < l.x.length; p++) {
			paint.setColor(imgs.colors[p]);
			if (model.hint) {
				paint.setStyle(Paint.Style.STROKE);
				draw(c, l.cells[p], l.tx[p] * s, l.ty[p] * s, s);
			}
			float px = l.x[p] * s, py = l.y[p] * s;
			if (p == drag) {
				px = fx - ox;
				py = fy - oy;
				// Without slide mode the dragged piece jumps cell by cell. For example, with 40 px
				// tiles a left edge at 57 px rounds to tile 1 and draws at 40.
				if (!slideMode) {
					px = Math.round(px / s) * s;
					py = Math.round(py / s) * s;
				}
			}
			paint.setStyle(Paint.Style.FILL);
			draw(c, l.cells[p], px, py, s);
		}
	}
	private void draw(Canvas c, int[] cells, float x, float y, int s) {
		for (int k = 0; k < cells.length; k += 2) {
			// Each cell is inset by one pixel on every side, so neighbouring cells show a thin
			// gap.
			c.drawRect(x + cells[k] * s + 1, y + cells[k + 1] * s + 1, x + (cells[k] + 1) * s - 1, y + (cells[k + 1] + 1) * s - 1, paint);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (model == null) {
			return false;
		}
		int s = imgs.width;
		fx = e.getX();
		fy = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// floor is used instead of a cast so that touches left of or above the board give
			// negative cells, which pieceAt turns into -1.
			drag = model.pieceAt((int) Math.floor(fx / s), (int) Math.floor(fy / s));
			if (drag >= 0) {
				ox = fx - model.l.x[drag] * s;
				oy = fy - model.l.y[drag] * s;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drag >= 0) {
				// A move that doesn't fit leaves the piece at its old cell, and the redraw below
				// shows it there again.
				model.move(drag, Math.round((fx - ox) / s), Math.round((fy - oy) / s));
				drag = -1;
				if (model.solved) {
					LevelProvider lp = LevelProvider.getInstanceByDiff(getContext(), game.diff);
					lp.saveLevel(model.l);
					LevelProvider.save(getContext(), lp);
					game.refreshMSG();
				}
			}
			break;
		}
		invalidate();
		return true;
	}
}
