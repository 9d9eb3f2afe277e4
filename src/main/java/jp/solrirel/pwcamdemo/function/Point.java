/*
 * A mutable integer point whose coordinates start at Integer.MIN_VALUE, which isX and isY treat as
 * unset until the two-argument constructor or a setter fills them.
 */
package jp.solrirel.pwcamdemo.function;

public class Point {

	private int x = Integer.MIN_VALUE;
	private int y = Integer.MIN_VALUE;

	public Point() {}

	public Point(int aX, int aY) {

		this.x = aX;
		this.y = aY;

	}

	public boolean isX() {

		return (x != Integer.MIN_VALUE);

	}

	public int getX() {
		return x;
	}

	public void setX(int aX) {
		this.x = aX;
	}

	public boolean isY() {

		return (y != Integer.MIN_VALUE);

	}

	public int getY() {
		return y;
	}

	public void setY(int aY) {
		this.y = aY;
	}

	public String toString() {

		return "x : " + x + " / y : " + y;
	}

}
