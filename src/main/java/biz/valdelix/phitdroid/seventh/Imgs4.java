package biz.valdelix.phitdroid.seventh;

public class Imgs4 {
	/** Tile size in px. */
	public int width;
	/** The pieces' colours, one a piece. */
	public final int[] colors = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00, 0xFF00ACC1, 0xFF6D4C41 };

	/** boardSize is the board's width in percent of the screen width. */
	public void init2(int boardSize) {
		width = App.instance.width * boardSize / 100 / App.BOARD_WIDTH;
	}
}
