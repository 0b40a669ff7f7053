/*
 * Checks the bounds the AB speed popup writes into EntityState's MAXSpeed and MINSpeed, in tenths
 * of m/s, and the speed it first shows. The bounds come from the flowmeter, line spacing and dose
 * saved in ParamEntity. setFlowAndDose must therefore store those values before each
 * PopupWindowSpeed is built. The second test repeats the first case with the JVM default locale
 * set to German, which writes decimals with a comma.
 */
package com.bravinor.store.flight.paramutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The AB speed slider's range is the recommended speed flow / (0.072 x line spacing x dose) at
 * the flowmeter's least and greatest flow, kept within 1.0..10.0 m/s.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupWindowSpeedTest {

    @Test
    public void sliderRangeIsTheRecommendedSpeed() {
        Context context = RuntimeEnvironment.getApplication();
        ParamEntity params = setFlowAndDose(context);

        PopupWindowSpeed popup = new PopupWindowSpeed(context, 0, 0, 0);
        // 1.5 / (0.072 x 5 x 1) = 4.17 m/s and 0.7 / 0.36 = 1.94 m/s, in tenths
        assertEquals(42, EntityState.getInstance().MAXSpeed);
        assertEquals(19, EntityState.getInstance().MINSpeed);
        // The helper stores AB_LINE_SPEED as "300", and the popup shows it as "3.0", which the
        // helper's comment gives as 3.0 m/s.
        assertEquals("3.0", ((TextView) popup.getContentView().findViewById(R.id.tv_speed)).getText().toString());

        // a light dose: 20.8 m/s is cut to the 10 m/s ceiling
        params.set_SPRAY_FLOW_MU("0.2");
        // With a dose of 0.2 the bounds become 1.5 / (0.072 × 5 × 0.2) = 20.83 m/s, capped at
        // 10.0, and 0.7 / 0.072 = 9.72 m/s. A stored speed of "980" lies inside that 9.7..10.0
        // window.
        params.set_AB_LINE_SPEED("980");
        new PopupWindowSpeed(context, 0, 0, 0);
        assertEquals(100, EntityState.getInstance().MAXSpeed);
        // 9.72 m/s is 97.2 tenths, giving 97. In the first case 41.67 gave 42 and 19.44 gave 19,
        // so each bound is rounded to the nearest tenth.
        assertEquals(97, EntityState.getInstance().MINSpeed);
    }

    @Test
    public void sliderOpensWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Context context = RuntimeEnvironment.getApplication();
            setFlowAndDose(context);
            new PopupWindowSpeed(context, 0, 0, 0);
            assertEquals(42, EntityState.getInstance().MAXSpeed);
            assertEquals(19, EntityState.getInstance().MINSpeed);
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails;
            // otherwise it would reach later tests.
            Locale.setDefault(before);
        }
    }

    /** Flowmeter 0.7..1.5, line spacing 5 m, dose 1, AB speed 3.0 m/s. */
    private static ParamEntity setFlowAndDose(Context context) {
        ParamEntity params = ParamEntity.getInstance(context);
        params.set_SPRAY_SPEED_TYPE("1.0");
        params.set_FLOW_SPE_MAX("1.5");
        params.set_FLOW_SPE_MIN("0.7");
        params.set_AB_LINE_FD_DIST("5");
        params.set_SPRAY_FLOW_MU("1");
        params.set_AB_LINE_SPEED("300");
        return params;
    }
}
