/*
 * A mutable width and height pair in which Integer.MIN_VALUE marks a side as unset, as tested by
 * isWidth and isHeight.
 */
package jp.solrirel.pwcamdemo.function;

public class Size {

	private int height = Integer.MIN_VALUE;
	private int width = Integer.MIN_VALUE;

	public Size() {
	}
	
	/**
	 * Takes width first and height second.
	 */
	public Size(int aWidth, int aHeight) {
		this.height = aHeight;
		this.width = aWidth;
	}
	
	/**
	 * True only when both sides match. Two unset sizes compare equal, because both hold MIN_VALUE.
	 * aSize must not be null.
	 */
	public boolean comparison(Size aSize) {
	
		boolean flg1 = width == aSize.getWidth();
		boolean flg2 = height == aSize.getHeight();
		
		return flg1 && flg2;
		
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int aHeight) {
		this.height = aHeight;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int aWidth) {
		this.width = aWidth;
	}

	public boolean isWidth() {

		return (width != Integer.MIN_VALUE);

	}

	public boolean isHeight() {

		return (height != Integer.MIN_VALUE);

	}

	public String toString() {

		return "width : "+this.width+" / height : "+this.height;

	}
}
