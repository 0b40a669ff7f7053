/*
 * Starts CertificateActivity through its whole start-up under Robolectric, then checks that its
 * layout has the certificate image view and that a drawable is set on it.
 */
package com.bravinor.store.main;

import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.bravinor.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {

    @Test
    public void showsTheCertificateLayout() {
        // setup runs create, start and resume, so the layout is inflated and its views can be
        // found.
        CertificateActivity activity = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.iv_certificate);
        assertNotNull(image);
        assertNotNull(image.getDrawable());
    }
}
