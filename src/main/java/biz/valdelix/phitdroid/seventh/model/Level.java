package biz.valdelix.phitdroid.seventh.model;

import static biz.valdelix.phitdroid.seventh.App.BOARD_HEIGHT;
import static biz.valdelix.phitdroid.seventh.App.BOARD_WIDTH;

import java.util.Arrays;
import java.util.Random;

/** A target rectangle at the top centre of the board, the pieces that tile it and their positions. */
public class Level {
	private static final int[] RECT_WIDTH = { 3, 4, 4, 5, 5, 6 }, RECT_HEIGHT = { 3, 3, 4, 4, 5, 5 };
	private static final int[] DX = { 1, -1, 0, 0 }, DY = { 0, 0, 1, -1 };
	public final int diff, index;
	/** The rectangle's top left cell and its size. */
	public final int rx, ry, w, h;
	/** Each piece's cells as x, y pairs relative to the piece's position. */
	public final int[][] cells;
	/** Each piece's position in the rectangle (t), at the start (s) and now. */
	public final int[] tx, ty, sx, sy, x, y;

	/** Always the same level for the same difficulty and index. */
	public Level(int diff, int index) {
		this.diff = diff;
		this.index = index;
		Random r = new Random(diff * 100000L + index);
		w = RECT_WIDTH[diff];
		h = RECT_HEIGHT[diff];
		rx = (BOARD_WIDTH - w) / 2;
		ry = 0;
		int n = diff + 3;
		int[] id = new int[w * h];
		Arrays.fill(id, -1);
		for (int p = 0; p < n;) {
			int c = r.nextInt(w * h);
			if (id[c] < 0) {
				id[c] = p++;
			}
		}
		// The pieces grow from their seed cells until they fill the rectangle.
		for (int left = w * h - n; left > 0;) {
			int c = r.nextInt(w * h), d = r.nextInt(4), nx = c % w + DX[d], ny = c / w + DY[d];
			if (id[c] < 0 && nx >= 0 && nx < w && ny >= 0 && ny < h && id[ny * w + nx] >= 0) {
				id[c] = id[ny * w + nx];
				left--;
			}
		}
		cells = new int[n][];
		tx = new int[n];
		ty = new int[n];
		sx = new int[n];
		sy = new int[n];
		for (int p = 0; p < n; p++) {
			int minx = w, miny = h, k = 0;
			for (int c = 0; c < w * h; c++) {
				if (id[c] == p) {
					minx = Math.min(minx, c % w);
					miny = Math.min(miny, c / w);
					k += 2;
				}
			}
			cells[p] = new int[k];
			k = 0;
			for (int c = 0; c < w * h; c++) {
				if (id[c] == p) {
					cells[p][k++] = c % w - minx;
					cells[p][k++] = c / w - miny;
				}
			}
			tx[p] = rx + minx;
			ty[p] = ry + miny;
		}
		int[] at = new int[BOARD_WIDTH * BOARD_HEIGHT];
		Arrays.fill(at, -1);
		for (int p = 0, tries = 0; p < n;) {
			sx[p] = r.nextInt(BOARD_WIDTH);
			sy[p] = r.nextInt(BOARD_HEIGHT);
			if (Model.fits(at, cells[p], p, sx[p], sy[p])) {
				Model.put(at, cells[p], p, sx[p], sy[p]);
				p++;
			} else if (++tries % 1000 == 0) {
				// No room is left for this piece: all are placed again.
				Arrays.fill(at, -1);
				p = 0;
			}
		}
		x = sx.clone();
		y = sy.clone();
	}
	public String getProgress() {
		StringBuilder b = new StringBuilder();
		for (int p = 0; p < x.length; p++) {
			b.append(x[p]).append(',').append(y[p]).append(',');
		}
		return b.toString();
	}
	public void setProgress(String s) {
		String[] a = s.split(",");
		for (int p = 0; p < x.length; p++) {
			x[p] = Integer.parseInt(a[2 * p]);
			y[p] = Integer.parseInt(a[2 * p + 1]);
		}
	}
}
