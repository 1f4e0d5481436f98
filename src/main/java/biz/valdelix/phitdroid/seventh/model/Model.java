package biz.valdelix.phitdroid.seventh.model;

import static biz.valdelix.phitdroid.seventh.App.BOARD_HEIGHT;
import static biz.valdelix.phitdroid.seventh.App.BOARD_WIDTH;

import java.util.Arrays;

/** Moves the pieces on the level's own positions. */
public class Model {
	public final Level l;
	/** Every target cell is covered. */
	public boolean solved;
	/** The panel outlines where each piece belongs. */
	public boolean hint;
	/** The piece on each board cell, -1 where none. */
	private final int[] at = new int[BOARD_WIDTH * BOARD_HEIGHT];

	public Model(Level l) {
		this.l = l;
		refresh();
	}
	/** Whether piece p at (x, y) stays on the board and overlaps no other piece. */
	static boolean fits(int[] at, int[] cells, int p, int x, int y) {
		for (int k = 0; k < cells.length; k += 2) {
			int cx = x + cells[k], cy = y + cells[k + 1];
			if (cx < 0 || cx >= BOARD_WIDTH || cy < 0 || cy >= BOARD_HEIGHT || at[cy * BOARD_WIDTH + cx] >= 0 && at[cy * BOARD_WIDTH + cx] != p) {
				return false;
			}
		}
		return true;
	}
	static void put(int[] at, int[] cells, int p, int x, int y) {
		for (int k = 0; k < cells.length; k += 2) {
			at[(y + cells[k + 1]) * BOARD_WIDTH + x + cells[k]] = p;
		}
	}
	public int pieceAt(int x, int y) {
		return x >= 0 && x < BOARD_WIDTH && y >= 0 && y < BOARD_HEIGHT ? at[y * BOARD_WIDTH + x] : -1;
	}
	/** Moves piece p to (x, y) when it fits there; otherwise it stays where it was. */
	public boolean move(int p, int x, int y) {
		if (!fits(at, l.cells[p], p, x, y)) {
			return false;
		}
		l.x[p] = x;
		l.y[p] = y;
		refresh();
		return true;
	}
	public void refresh() {
		Arrays.fill(at, -1);
		for (int p = 0; p < l.x.length; p++) {
			put(at, l.cells[p], p, l.x[p], l.y[p]);
		}
		solved = true;
		for (int i = l.rx; i < l.rx + l.w; i++) {
			for (int j = l.ry; j < l.ry + l.h; j++) {
				solved &= at[j * BOARD_WIDTH + i] >= 0;
			}
		}
		hint = false;
	}
	public void reset() {
		System.arraycopy(l.sx, 0, l.x, 0, l.x.length);
		System.arraycopy(l.sy, 0, l.y, 0, l.y.length);
	}
	public void refreshAsHint() {
		refresh();
		hint = true;
	}
}
