/*
 * Keeps one shared touch-marker state: the pressed point button (sts, x, y), a crosshair line
 * position and a marker centre. These coordinates start at -1, sts starts at 0, and reset puts all
 * of them back. setLine records both line coordinates and raises a flag. getLine_X and getLine_Y
 * expand those coordinates into start/end arrays that span a given height or width.
 * getMarkerStringPoint measures a label with a Paint and tries four candidate boxes beside the
 * marker. It returns the top-left of the first box that lies inside a given Rect.
 */
package jp.solrirel.pwcamdemo.function.marker;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.solrirel.pwcamdemo.function.Point;
import jp.solrirel.pwcamdemo.function.Size;

public class marker_points {
	//================================================================================
	//= メンバ変数
	//================================================================================
	private static marker_points points = null;

	public  int sts = 0; 	// ポイントボタンの押下状態
	public  int x = -1; 	// 選択していたポイントボタンのX座標
	public  int y = -1;		// 選択していたポイントボタンのY座標
	private int line_X = -1;		//描画している線( 縦 )のX座標
	private int line_Y = -1;		//描画している線( 横 )のY座標
	private int marker_X = -1;		//Markerの座標
	private int marker_Y = -1;		//Markerの座標
	private boolean set_line = false; //ポイント設定実行済み

	//================================================================================
	//= インスタンス取得
	//================================================================================
	public static marker_points getInstance(){
		// Created lazily, so every caller receives the same object and sees state written by any
		// other caller.
		if(points == null){
			points = new marker_points();
		}
		return points;
	}

	//================================================================================
	//= すべて戻す
	//================================================================================
	public void reset(){
		// Restores exactly the field initialisers, including clearing set_line, so isSetLine is
		// false again.
		sts = 0;
		x = -1;
		y = -1;
		line_X = -1;
		line_Y = -1;
		marker_X = -1;
		marker_Y = -1;
		set_line = false;
	}

	//================================================================================
	//= 線の存在場所
	//================================================================================
	public float[] getLine_X(int aHeight){
		// Coordinates are in start-x, start-y, end-x, end-y order for a vertical line. For
		// example, with line_X 120 and aHeight 480 the result is {120, 0, 120, 480}.
		return new float[]{ line_X, 0 , line_X , aHeight};
	}
	public float[] getLine_Y(int aWidth){
		return new float[]{ 0, line_Y , aWidth , line_Y};
	}
	/**
	 * set_line stays true until reset, even if setLine is later called with other coordinates.
	 */
	public void setLine(Point aPoint){
		set_line = true;
		line_X = aPoint.getX();
		line_Y = aPoint.getY();
	}
	public boolean isSetLine(){
		return set_line;
	}

	//================================================================================
	//= Markerを描画するための座標
	//================================================================================
	public int getMarkerDiff_X(int aWidth){
		// Gives the left edge of a box of width aWidth centred on marker_X. For example, marker_X
		// 100 and aWidth 40 give 80.
		return marker_X - (aWidth / 2);
	}
	public void setMarker_X(int aValue){
		marker_X = aValue;
	}
	public int getMarkerDiff_Y(int aHeight){
		return marker_Y - (aHeight / 2);
	}
	public void setMarker_Y(int aValue){
		marker_Y = aValue;
	}
	public int getMarker_X(){
		return marker_X;
	}
	public int getMarker_Y(){
		return marker_Y;
	}
	//================================================================================
	//= 選択ボタン座標取得
	//================================================================================
	public String getPointString(){
		// Formats the pressed button as, for example, "[3:5]", or "[-1:-1]" after reset.
		return "["+x+":"+y+"]";
	}
	//================================================================================
	//= 表示を許可する場所を取得
	//================================================================================
	// 指定された領域内に収まる文字表示位置を探す。なければ初期値のポイントを返す
	public Point getMarkerStringPoint(Rect aRect, String aValue, Paint aPaint, Size aMarkerSize){
		Point return_point = new Point();

		// Negative margins move every candidate box 2 px toward the marker instead of away from
		// it.
		int margin_x = -2;int margin_y = -2;
		// 文字幅を取得
		float[] widths = new float[aValue.length()];
		// The compound += truncates to int after each character. For example, widths 7.6 and 7.6
		// give 7 and then 14, not 15.
		aPaint.getTextWidths(aValue, widths);
		int text_width_size = 0;
		for(int count=0; count < widths.length; count++){
			text_width_size += widths[count];
		}

		// Markerのサイズでます
		int marker_harf_width = aMarkerSize.getWidth() / 2;
		int marker_harf_height = aMarkerSize.getHeight() / 2;

		// 表示出来る領域
		Rect viewAriaLeftTop =
				new Rect(
						this.getMarker_X() + marker_harf_width + margin_x,      					// LEFT
						this.getMarker_Y() - marker_harf_height - margin_y,							// TOP
						this.getMarker_X() + marker_harf_width + margin_x + text_width_size,        // RIGHT
						(int)(this.getMarker_Y() - marker_harf_height - margin_y - aPaint.getTextSize())     // BOTTOM   <- 文字の大きさ分引いてOK
						);
		// Traced for a marker at (100,100) sized 20x20, text width 30 and text size 12. The
		// previous box spans left 108 to right 138 with top 92 and bottom 80, to the right of the
		// marker and above it. This box keeps the same left and right, with top 120 (textSize
		// below the marker) and bottom 108.
		Rect viewAriaLeftBottom =
				new Rect(
						this.getMarker_X() + marker_harf_width + margin_x,      					// LEFT
						(int)(this.getMarker_Y() + marker_harf_height + margin_y + aPaint.getTextSize()),								// TOP  <- 文字の大きさ分+にしてOKマージンはそのままで大丈夫
						this.getMarker_X() + marker_harf_width + margin_x + text_width_size,        // RIGHT
						(int)((int)(this.getMarker_Y() + marker_harf_height + margin_y + aPaint.getTextSize()) - aPaint.getTextSize())     // BOTTOM
						);
		// Despite the "Right" names, these two boxes lie left of the marker. In the same example
		// they span left 62 to right 92, ending 2 px inside the marker's left edge.
		Rect viewAriaRightTop =
				new Rect(
						this.getMarker_X() - marker_harf_width - margin_x - text_width_size,       // LEFT
						this.getMarker_Y() - marker_harf_height - margin_y,							// TOP
						this.getMarker_X() - marker_harf_width - margin_x - text_width_size + text_width_size,        // RIGHT
						(int)(this.getMarker_Y() - marker_harf_height - margin_y - aPaint.getTextSize())      // BOTTOM
						);
		// Vertically this box matches the second box: top 120, bottom 108 in the example.
		Rect viewAriaRightBottom =
				new Rect(
						this.getMarker_X() - marker_harf_width - margin_x - text_width_size,  // LEFT
						(int)(this.getMarker_Y() + marker_harf_height + margin_y + aPaint.getTextSize()),								// TOP  <- 文字の大きさ分+にしてOKマージンはそのままで大丈夫
						this.getMarker_X() - marker_harf_width - margin_x - text_width_size + text_width_size,        // RIGHT
						(int)((int)(this.getMarker_Y() + marker_harf_height + margin_y + aPaint.getTextSize()) - aPaint.getTextSize())     // BOTTOM
						);

		// リストに追加
		ArrayList<Rect> rects = new ArrayList<Rect>(4);
		rects.add(viewAriaLeftTop);
		rects.add(viewAriaLeftBottom);
		rects.add(viewAriaRightTop);
		rects.add(viewAriaRightBottom);

		// 一致するものがあれば、そのRectで終了
		for(int count=0; count < rects.size(); count++){
			Rect rect = rects.get(count);
			// The first candidate wholly inside aRect wins. Its left and top fields become the
			// result, so for the "Bottom" boxes the returned y is the lower, text-size-offset
			// edge.
			if(aRect.contains(rect)){
				return_point.setX(rect.left);
				return_point.setY(rect.top);
				break;
			}
		}

		// When no candidate fits, the Point is returned exactly as constructed, with no
		// coordinates set.
		return return_point;
	}

	//================================================================================
	//=　toString
	//================================================================================
	public String toString(){
		// sts is not included in this dump.
		String result = "";
		result += "x = " + x + "\n";
		result += "y = " + y + "\n";
		result += "line_X = " + line_X + "\n";
		result += "line_Y = " + line_Y + "\n";
		result += "marker_X = " + marker_X + "\n";
		result += "marker_Y = " + marker_Y + "\n";
		result += "set_line = " + set_line + "\n";
		return result;
	}
}
