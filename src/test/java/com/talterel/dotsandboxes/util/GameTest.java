package com.talterel.dotsandboxes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class GameTest {
	private int[] filled;
	private boolean all;

	/** n dots each way; a GamePlayer with no Google player marks edges with a null id, as offline. */
	private Game newGame(int n) {
		return newGame(n, n);
	}

	/** c dots in each row and r in each column, as GameFragment makes it. */
	private Game newGame(int c, int r) {
		Game game = new Game(c, r, new GamePlayer());
		game.setGameListener(new Game.GameBoxListener() {
			public void BoxCompleted(int[] boxes) { filled = boxes; all = false; }
			public void AllBoxCompleted(int[] boxes) { filled = boxes; all = true; }
		});
		return game;
	}

	private static String h(int k) { return Constants.GAME_HORIZONTAL + "_" + k; }

	private static String v(int k) { return Constants.GAME_VERTICAL + "_" + k; }

	private static int number(String tag) { return Integer.parseInt(tag.substring(tag.indexOf('_') + 1)); }

	private static void mark(Game game, String tag) {
		if (tag.startsWith(Constants.GAME_HORIZONTAL)) game.markHorEdge(number(tag));
		else game.markVerEdge(number(tag));
	}

	private static List<String> edges(int c, int r) {
		List<String> edges = new ArrayList<String>();
		for (int k = 1; k <= (c - 1) * r; k++) edges.add(h(k));
		for (int k = 1; k <= c * (r - 1); k++) edges.add(v(k));
		return edges;
	}

	/** The boxes an edge bounds, in ascending order, found from its row and column. */
	private static List<Integer> boxesOf(String tag, int c, int r) {
		int m = c - 1, k = number(tag);
		List<Integer> boxes = new ArrayList<Integer>();
		if (tag.startsWith(Constants.GAME_HORIZONTAL)) {
			if (k > m) boxes.add(k - m);
			if (k <= m * (r - 1)) boxes.add(k);
		} else {
			int row = (k - 1) / c, col = (k - 1) % c;
			if (col > 0) boxes.add(row * m + col);
			if (col < m) boxes.add(row * m + col + 1);
		}
		return boxes;
	}

	/** Top, bottom, left and right of box b. */
	private static String[] sidesOf(int b, int n) {
		int m = n - 1, row = (b - 1) / m, col = (b - 1) % m;
		return new String[] { h(b), h(b + m), v(row * n + col + 1), v(row * n + col + 2) };
	}

	@Test
	public void eachEdgeClosesTheBoxesItBoundsAndTheLastBoxEndsTheGame() {
		// Square boards, and boards with more dots in a row than in a column and the other way.
		for (int[] size : new int[][] { { 4, 4 }, { 5, 5 }, { 4, 3 }, { 3, 5 } }) {
			int c = size[0], r = size[1];
			for (String last : edges(c, r)) {
				Game game = newGame(c, r);
				int[] sides = new int[c * r];
				List<String> order = edges(c, r);
				order.remove(last);
				order.add(last);
				for (String edge : order) {
					List<Integer> closed = new ArrayList<Integer>();
					for (int b : boxesOf(edge, c, r)) if (++sides[b] == 4) closed.add(b);
					filled = null;
					mark(game, edge);
					int[] got = filled.clone();
					Arrays.sort(got);
					String where = c + "x" + r + ", " + edge + " with " + last + " last";
					assertEquals(where, closed.toString(), Arrays.toString(got));
					assertEquals(where, edge.equals(last), all);
				}
			}
		}
	}

	@Test
	public void nextEdgeClosesTheLowestBoxWithThreeSides() {
		for (int n = 4; n <= 5; n++) {
			for (int b = 1; b <= (n - 1) * (n - 1); b++) {
				String[] sides = sidesOf(b, n);
				for (int open = 0; open < 4; open++) {
					Game game = newGame(n);
					for (int s = 0; s < 4; s++) if (s != open) mark(game, sides[s]);
					assertEquals(sides[open], game.getNextEdgeTag());
				}
			}
		}
		Game game = newGame(5);
		String[] high = sidesOf(16, 5), low = sidesOf(6, 5);
		for (int s = 1; s < 4; s++) mark(game, high[s]);
		for (int s = 0; s < 3; s++) mark(game, low[s]);
		assertEquals(low[3], game.getNextEdgeTag());
	}

	@Test
	public void aRandomEdgeGivesNoBoxItsThirdSideWhileOneCan() {
		// 5x5 with every vertical edge but 1, 2, 3, 19 and 20, and horizontal 3 and 19: vertical 3
		// and 19 give a third side only to box 3 right of one and box 15 left of the other.
		Game game = newGame(5);
		for (int k = 4; k < 19; k++) game.markVerEdge(k);
		game.markHorEdge(3);
		game.markHorEdge(19);
		Set<String> safe = new HashSet<String>(Arrays.asList(h(1), h(2), h(20), v(1), v(2), v(20)));
		for (int i = 0; i < 200; i++) {
			String tag = game.getNextEdgeTag();
			assertTrue(tag, safe.contains(tag));
		}

		// 4 dots a row, 3 a column: box 2 has its top and left, so its bottom and its right, the
		// left of box 3, are given away.
		game = newGame(4, 3);
		game.markHorEdge(2);
		game.markVerEdge(2);
		for (int i = 0; i < 200; i++) {
			String tag = game.getNextEdgeTag();
			assertTrue(tag, !tag.equals(h(5)) && !tag.equals(v(3)));
		}
	}

	@Test
	public void withNoSafeEdgeAnyFreeOneIsTakenThoughNoVerticalIsLeft() {
		// 4x4: all vertical edges, then boxes 1, 4 and 7 closed; each other box has two sides.
		Game game = newGame(4);
		for (int k = 1; k <= 12; k++) game.markVerEdge(k);
		for (int k = 1; k <= 10; k += 3) game.markHorEdge(k);
		for (int i = 0; i < 200; i++) {
			String tag = game.getNextEdgeTag();
			assertTrue(tag, tag.matches("HORIZONTAL_(2|3|5|6|8|9|11|12)"));
		}
	}
}
