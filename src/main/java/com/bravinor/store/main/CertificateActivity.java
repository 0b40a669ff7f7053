/*
 * Shows a static screen: on creation the activity only inflates the certificate layout, holding no
 * state.
 */
package com.bravinor.store.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravinor.store.R;

public class CertificateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
    }
}
