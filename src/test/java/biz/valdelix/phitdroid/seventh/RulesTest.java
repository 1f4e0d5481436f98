/*
 * Checks the model and LevelProvider directly, without any activity. Generation must be repeatable
 * and tile the rectangle, moves must respect the board and other pieces, and unlocking and
 * progress must survive a save and a fresh provider. solve copies each piece's target position
 * over its current one, so a following refresh or saveLevel sees a solved level.
 */
package biz.valdelix.phitdroid.seventh;

import static org.junit.Assert.*;

import android.content.Context;

import biz.valdelix.phitdroid.seventh.model.Level;
import biz.valdelix.phitdroid.seventh.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game rests on: level generation, moves, unlocking and saved progress. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static void solve(Level l) {
		System.arraycopy(l.tx, 0, l.x, 0, l.x.length);
		System.arraycopy(l.ty, 0, l.y, 0, l.y.length);
	}
	@Test
	public void aLevelIsAlwaysTheSameAndItsPiecesTileTheRectangle() {
		String sizes = "";
		for (int d = 0; d < 6; d++) {
			Level l = new Level(d, 7);
			// Two fresh Levels with the same difficulty and index must match, since the generator
			// is seeded from both.
			assertEquals(l.getProgress(), new Level(d, 7).getProgress());
			assertArrayEquals(l.cells, new Level(d, 7).cells);
			assertEquals(d + 3, l.cells.length);
			sizes += l.w + "x" + l.h + " ";
			int cells = 0, covered = 0;
			for (int[] c : l.cells) {
				cells += c.length / 2;
			}
			Model m = new Model(l);
			for (int i = 0; i < App.BOARD_WIDTH * App.BOARD_HEIGHT; i++) {
				covered += m.pieceAt(i % App.BOARD_WIDTH, i / App.BOARD_WIDTH) >= 0 ? 1 : 0;
			}
			// Covered board cells equal the pieces' cell count only when no two start positions
			// overlap, and that count matching w * h shows the pieces exactly tile the rectangle.
			assertEquals(cells, covered);
			assertEquals(l.w * l.h, cells);
			assertFalse(m.solved);
			solve(l);
			m.refresh();
			assertTrue(m.solved);
		}
		assertEquals("3x3 4x3 4x4 5x4 5x5 6x5 ", sizes);
	}
	@Test
	public void aPieceMovesOnlyWithinTheBoardAndOntoNoOtherPiece() {
		Level l = new Level(0, 0);
		Model m = new Model(l);
		// Column -1 leaves the board, row 9 pushes the upright two-cell piece to row 10, and 2,7
		// overlaps piece 1. Each refused move leaves the piece at 5,2.
		assertFalse(m.move(0, -1, 2));
		assertFalse(m.move(0, 5, 9));
		assertFalse(m.move(0, 2, 7));
		assertEquals(0, m.pieceAt(5, 2));
		assertTrue(m.move(0, 5, 3));
		assertEquals(-1, m.pieceAt(5, 2));
		assertEquals(0, m.pieceAt(5, 4));
		// reset only restores the positions, so refresh is needed before pieceAt reflects them.
		m.reset();
		m.refresh();
		assertEquals(0, m.pieceAt(5, 2));
	}
	@Test
	public void theProviderKeepsProgressAndUnlocksOneLevelUpToTheLast() {
		Context c = RuntimeEnvironment.getApplication();
		LevelProvider lp = LevelProvider.getInstanceByDiff(c, 0);
		Level l = lp.getLevel(0);
		assertTrue(new Model(l).move(0, 0, 0));
		lp.saveLevel(l);
		assertFalse(lp.canPlay(1));
		solve(l);
		lp.saveLevel(l);
		// Saving the solved level twice still unlocks just one further level.
		lp.saveLevel(l);
		assertTrue(lp.canPlay(1));
		assertFalse(lp.canPlay(2));
		LevelProvider.save(c, lp);
		// Dropping the cached provider forces the next lookup to reload from preferences.
		App.instance.levelProviders[0] = null;
		assertEquals(1, LevelProvider.getLocked(c, 0));
		assertEquals(l.getProgress(), LevelProvider.getInstanceByDiff(c, 0).getLevel(0).getProgress());
		c.getSharedPreferences("levels0", Context.MODE_PRIVATE).edit().putInt("locked", 499).commit();
		App.instance.levelProviders[0] = null;
		lp = LevelProvider.getInstanceByDiff(c, 0);
		l = lp.getLevel(499);
		solve(l);
		lp.saveLevel(l);
		// At the last index, 499 of 500, solving unlocks nothing further.
		assertFalse(lp.canPlay(500));
	}
}
