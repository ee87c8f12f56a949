package de.welvelia.calctape.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.welvelia.calctape.jni.SFRCalcErrorType;
import de.welvelia.calctape.jni.SFRCalcPad;

/**
 * The CanvasHelper is a class that helps drawing on the EditText.
 * It draws the ruling lines below each text line and highlights
 * the lines that contain a calculation error.
 */
public class CanvasHelper
{

	private final Rect  rect;
	private final int   displayDensity;
	private final Editor editor;
	private final SFRCalcPad pad;
	
	// Paint Options
	private Paint   linePaint;
	private final Paint   lineErrorPaint;
	
	/**
	 * Creates a new CanvasHelper for the given {@link Editor}.
	 * @param editor
	 */
	public CanvasHelper(Editor editor, SFRCalcPad pad)
	{
		super();
		
		this.editor = editor;
		this.pad = pad;
		WindowManager wm = (WindowManager) editor.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		displayDensity = dm.densityDpi;
		
		rect = new Rect();
		
		// Prepare Paint Settings
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setARGB(128, 80, 168, 255);
		lineErrorPaint = new Paint();
		lineErrorPaint.setStyle(Paint.Style.FILL);
		lineErrorPaint.setARGB(65, 250, 175, 190);
	}
	
	/**
	 * This method can be called during the Editor's onDraw method, 
	 * like this:
	 * <code>
	 * 		protected void onDraw(Canvas canvas)
	 * 		{
	 * 			super.onDraw(canvas);
	 * 			canvasHelper.onDraw(canvas);
	 *      }
	 * </code>
	 * 
	 * @param canvas The canvas instance that will be drawn on.
	 */
	public void onDraw(Canvas canvas)
	{
		// Draws at least enough rows to fill the view height, or the real line count if larger.
		// Height 600 with line height 30 gives 20 rows; 35 text lines gives 35.
		int calculatedLines = editor.getHeight() / editor.getLineHeight();
		int displayedLines = 0;
		calculatedLines = ( calculatedLines > (displayedLines = editor.getLineCount())? calculatedLines : displayedLines);
				
		//Get the baseLine of the two views
		Rect r = rect;
		Paint paint = linePaint;
		
		int baseline = editor.getLineBounds(0, r);
		// Widens the row over the left padding so rules and error bars reach the view edge.
		r.left -= editor.getPaddingLeft();
		
		for (int i = 0; i < calculatedLines; i++)
		{
			// Paint the line, if enabled	
			if (editor.showLinesActive()) {
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			}
			
			baseline += editor.getLineHeight();
			// Error lookup covers only real text lines. The filler rows below the text have no pad
			// line.
			if (i < editor.getLineCount()) {	
				SFRCalcErrorType et = this.pad.getLineError(i);
				if ((et != null) && (et != SFRCalcErrorType.ERR_None))
				{
					drawErrorLine(i, canvas);
				}
			}
		}
	}

	/**
	 * Draws an error-line on the canvas.
	 * @param line
	 * @param canvas
	 */
	private void drawErrorLine(int line, Canvas canvas)
	{
		// Uses its own Rect because the shared rect still holds the left and right used for the
		// following rules.
		Rect r = new Rect();
		this.editor.getLineBounds(line, r);
		r.left -= this.editor.getPaddingLeft();
		
		canvas.drawRect(r, this.lineErrorPaint);
	}
	
	public void setLinePainter(Paint p)
	{
		// Takes effect on the next draw.
		this.linePaint = p;
	}

}
