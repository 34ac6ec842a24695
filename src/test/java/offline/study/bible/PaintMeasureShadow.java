package offline.study.bible;

import android.graphics.Paint;

import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowPaint;

/**
 * Host part: Robolectric's legacy graphics leave Paint.equalsForTextMeasurement to a native call
 * that always answers false, so a TextView rejects every PrecomputedText (the verse rows use them).
 * This compares the attributes that text measurement depends on, and copies keep them. Registered in
 * robolectric.properties.
 */
@Implements(value = Paint.class, shadowPicker = PaintMeasureShadow.Picker.class)
public class PaintMeasureShadow extends ShadowPaint {
    /** Robolectric picks Paint's shadow through a picker, so this one needs its own. */
    public static class Picker implements ShadowPicker<ShadowPaint> {
        /**
         * Robolectric asks the picker which Paint shadow to use, so this answer replaces
         * ShadowPaint for every Paint.
         */
        @Override
        public Class<? extends ShadowPaint> pickShadowClass() {
            return PaintMeasureShadow.class;
        }
    }

    /**
     * The Paint this shadow belongs to, injected by Robolectric.
     */
    @RealObject
    private Paint real;

    /** The legacy copy constructor leaves the text attributes behind, which a copy must keep. */
    @Override
    @Implementation
    protected void __constructor__(Paint other) {
        // The base copy runs first, so the text attributes set below win over whatever it left.
        super.__constructor__(other);
        real.setTextSize(other.getTextSize());
        real.setTextScaleX(other.getTextScaleX());
        real.setTextSkewX(other.getTextSkewX());
        real.setLetterSpacing(other.getLetterSpacing());
        real.setTypeface(other.getTypeface());
        real.setTextLocales(other.getTextLocales());
    }

    @Implementation
    protected boolean equalsForTextMeasurement(Paint other) {
        // Flags are compared as one int, so any differing flag makes the paints unequal. Typeface
        // and locales go through Objects.equals, so two nulls match.
        return real.getTextSize() == other.getTextSize()
                && real.getTextScaleX() == other.getTextScaleX()
                && real.getTextSkewX() == other.getTextSkewX()
                && real.getLetterSpacing() == other.getLetterSpacing()
                && real.getFlags() == other.getFlags()
                && Objects.equals(real.getTypeface(), other.getTypeface())
                && Objects.equals(real.getTextLocales(), other.getTextLocales());
    }
}
