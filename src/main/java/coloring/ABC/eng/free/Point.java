/*
 * Holds a mutable pair of float coordinates that prints as "x, y".
 */
package coloring.ABC.eng.free;

class Point {
	float x, y;

	@Override
	public String toString() {
		return x + ", " + y;
	}
}
