package uk.org.minerio.control;

/**
 * The layouts a decoder monitor can show: each with its index, the viewer layout it matches and
 * the code sent to the decoder.
 */
public enum LayoutEnum {
	SINGLE(0, Layout.SINGLE), QUAD(1, Layout.QUAD), SIX_WAY_WIDE(2, Layout.SIX_WAY_WIDE), NINE_WAY(3, Layout.NINE_WAY),
	TWELVE_WAY_WIDE(4, Layout.TWELVE_WAY_WIDE), SIXTEEN_WAY(5, Layout.SIXTEEN_WAY),
	TWENTY_FOUR_WAY_WIDE(6, Layout.TWENTY_FOUR_WAY_WIDE), TWENTY_FIVE_WAY(7, Layout.TWENTY_FIVE_WAY);

	private final int index;
	private final Layout layout;

	LayoutEnum(int index, Layout layout) {
		this.index = index;
		this.layout = layout;
	}

	public int getIndex() {
		return index;
	}

	/** The viewer layout. */
	public Layout getName() {
		return layout;
	}

	/** The decoder's code for the layout: columns "x" rows, e.g. "2x2". */
	public String getLayout() {
		return layout.columns + "x" + layout.rows;
	}

	public int getSegmentCount() {
		return layout.getPositions();
	}

	public static LayoutEnum fromName(Layout layout) {
		for (LayoutEnum l : values()) {
			if (l.layout == layout) {
				return l;
			}
		}
		throw new IllegalArgumentException(String.valueOf(layout));
	}

	/** The layout of that index; an unknown index gives SINGLE. */
	public static LayoutEnum fromIndex(int index) {
		for (LayoutEnum l : values()) {
			if (l.index == index) {
				return l;
			}
		}
		return SINGLE;
	}
}
