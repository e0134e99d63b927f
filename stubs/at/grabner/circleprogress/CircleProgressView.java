package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * Small working replacement for the CircleProgressView library, which no registry serves: just the
 * members the clean screen calls. A value is drawn at once, with no animation.
 */
public class CircleProgressView extends View {
    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private float value = 0;
    private String text = "";
    private TextMode textMode = TextMode.PERCENT;
    private boolean unitVisible = true;
    private boolean showTextWhileSpinning = false;
    private AnimationStateChangedListener animationStateChangedListener;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#BBDEFB"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#1565C0"));
        textPaint.setColor(Color.parseColor("#212121"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Kept for the library's form: this view never spins, so the text always shows. */
    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
        this.showTextWhileSpinning = showTextWhileSpinning;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        animationStateChangedListener = listener;
    }

    /**
     * Draws the value at once, clamped to 0..100. The view is then idle, and the listener is told
     * so.
     */
    public void setValue(float value) {
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        if (animationStateChangedListener != null) {
            animationStateChangedListener.onAnimationStateChanged(AnimationState.IDLE);
        }
        invalidate();
    }

    /** What the centre shows: the set text, or the value in percent with its unit when visible. */
    public String getShownText() {
        if (textMode == TextMode.TEXT) {
            return text;
        }
        return Math.round(value / MAX_VALUE * 100) + (unitVisible ? "%" : "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 5f);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        circleBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        canvas.drawArc(circleBounds, -90, 360 * value / MAX_VALUE, false, barPaint);
        float baseline = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getShownText(), circleBounds.centerX(), baseline, textPaint);
    }
}
