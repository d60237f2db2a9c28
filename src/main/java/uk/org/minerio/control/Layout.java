package uk.org.minerio.control;

/**
 * The arrangements of a viewer's positions: columns by rows.
 */
public enum Layout {
	SINGLE(1, 1),
	QUAD(2, 2),
	SIX_WAY_WIDE(3, 2),
	NINE_WAY(3, 3),
	TWELVE_WAY_WIDE(4, 3),
	SIXTEEN_WAY(4, 4),
	TWENTY_FOUR_WAY_WIDE(6, 4),
	TWENTY_FIVE_WAY(5, 5);

	public final int columns, rows;

	Layout(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/** The number of positions. */
	public int getPositions() {
		return columns * rows;
	}

	/** The layout of that name (as written by name()); an unknown name throws IllegalArgumentException. */
	public static Layout fromName(String name) {
		return valueOf(name.trim());
	}
}
