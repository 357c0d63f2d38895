/*
 * Robolectric tests of SpectrumView: one sizes the view, sets the shared peak, feeds samples and
 * checks the bounds of curvePath after a resize; the other checks that measuring keeps width at
 * seven times height, whichever side is fixed.
 */
package sytador.app.customviews;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sytador.app.services.AudioService;

@RunWith(RobolectricTestRunner.class)
public class SpectrumViewTest {

    @Test
    public void curveIsScaledToThePeakAndSkipsMissingSamples() {
        SpectrumView view = new SpectrumView(RuntimeEnvironment.getApplication(), null);
        view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 100);
        // peakSpectrum is static, so this value outlives the test and is seen by anything else in
        // the same JVM.
        AudioService.peakSpectrum = 100;   // scaledMax = round(100 * 1.05 * 1.05) = 110
        double[] data = {7, 110, -1};
        view.setSpectrumData(data, 0);
        view.layout(0, 0, 350, 50);   // a resize keeps the curve and the peak
        assertEquals(100, AudioService.peakSpectrum, 0);

        RectF bounds = new RectF();
        view.curvePath.computeBounds(bounds, true);
        // From (10, graphBottom = 75) on the baseline to (350, graphTop = 0); the -1 at x = 690 is left out.
        assertEquals(new RectF(10, 0, 350, 75), bounds);
        // setSpectrumData writes into the caller's array: the first sample, 7, is expected to read
        // 0 afterwards.
        assertEquals(0, data[0], 0);
    }

    @Test
    public void measureKeepsSevenToOne() {
        SpectrumView view = new SpectrumView(RuntimeEnvironment.getApplication(), null);
        // Width is exact at 700 and height only capped at 500, so height follows as 700 / 7 = 100.
        view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(700, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
        // Height is fixed at 50 and width only capped at 1000, so width follows as 50 * 7 = 350.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        assertEquals(350, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
