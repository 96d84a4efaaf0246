/**
 * A pair of ints: a map cell, a pixel offset or a screen size, as the caller uses it.
 */
public class GridPos {
	public int x;
	public int y;

	public GridPos() {
	}

	public GridPos(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
