/*
 * Draws a quote block for Android's text layout, which asks getLeadingMargin for every line's
 * indent, calls drawLeadingMargin to paint into that indent and calls drawBackground to fill the
 * line's full width. Both draw methods borrow the layout's Paint and put its settings back
 * afterwards.
 */
package ninja.wpapp.wordpress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * Blockquote: each line on backgroundColor, with a stripe of stripeColor in the leading margin.
 */
class CustomQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {
    private static final int STRIPE_WIDTH = 5;
    private static final int GAP = 15;
    private final int backgroundColor;
    private final int stripeColor;

    CustomQuoteSpan(int backgroundColor_, int stripeColor_) {
        backgroundColor = backgroundColor_;
        stripeColor = stripeColor_;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // A 5 px stripe plus a 15 px gap, so text starts 20 px in, on first and later lines alike.
        return STRIPE_WIDTH + GAP;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(stripeColor);
        // dir is the paragraph direction, 1 or -1, so the 5 px stripe runs from x toward the text
        // in either direction.
        c.drawRect(x, top, x + dir * STRIPE_WIDTH, bottom, p);
        // The same Paint is used again to draw the text itself, which would otherwise come out
        // filled and in the stripe colour.
        p.setStyle(style);
        p.setColor(color);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        int color = p.getColor();
        p.setColor(backgroundColor);
        c.drawRect(left, top, right, bottom, p);
        p.setColor(color);
    }
}
