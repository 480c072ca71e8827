/*
 * Splash screen: it shows the logo layout for two seconds using a CountDownTimer, then starts
 * NavigationActivity and finishes itself.
 */
package com.meltatix.project.beadsapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

public class LogoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logo);

        // 2000 ms in total with a 1 ms tick interval; onTick does nothing, and only onFinish
        // matters.
        new CountDownTimer(2000, 1) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                runOnUiThread(() -> openNavigation());

            }
        }.start();
    }

    private void openNavigation() {
        Intent intent = new Intent(LogoActivity.this, NavigationActivity.class);
        runOnUiThread(() -> startNavigation(intent));
        // Finishing removes the splash from the back stack, so back from navigation does not
        // return here.
        finish();
    }

    private void startNavigation(Intent intent) {
        startActivity(intent);
    }
}
