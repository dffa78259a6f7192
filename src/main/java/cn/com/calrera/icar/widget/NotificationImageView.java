/*
 * An ImageView that draws a count badge: setNum stores the count and invalidates the view, and
 * onDraw draws the image and the centered count. Both are drawn only when the count is positive,
 * so a zero or negative count leaves the view blank.
 */
package cn.com.calrera.icar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NotificationImageView extends ImageView {
    int num = 0;
    /**
     * Reused on every draw; onDraw replaces the constructor's sans-serif typeface with bold.
     */
    Paint paint = new Paint();
    
    public NotificationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);
    }
    
    public NotificationImageView(Context context) {
        this(context, null);
    }
    
    public NotificationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (num > 0) {
            super.onDraw(canvas);
            float scale = getResources().getDisplayMetrics().density;
            String displayedNum;
            // Counts of 10000 and above collapse to a single "~".
            if (num >= 10000) {
                displayedNum = "~";
            } else {
                displayedNum = String.valueOf(num);
            }
            int textSize = 10;
            // Counts 1 to 99 and 10000 and above use size 15, while 100 to 9999 use size 10 so
            // three or four digits fit. For example, num 250 gives 10 times the density.
            if (num < 100 || num >= 10000) {
                textSize = 15;
            }
            paint.setTextSize(textSize * scale);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            float width = paint.measureText(displayedNum);
            // ascent is negative, so this sum is the full text line height.
            float height = -paint.ascent() + paint.descent();
            
            float offsetLeft = (getWidth() - width) / 2;
            // Centers the line box, then subtracts ascent to move from its top to the baseline,
            // and raises it by 2.5dp. For example, a 100px view at density 2 with ascent -28 and
            // descent 8 gives 32 + 28 - 5 = 55.
            float offsetTop = (getHeight() - height) / 2 - paint.ascent() - 2.5f * scale;
            canvas.drawText(displayedNum, offsetLeft, offsetTop, paint);
        }
    }

}
