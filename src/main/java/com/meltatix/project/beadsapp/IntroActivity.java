/*
 * Shows the onboarding slides in a pager built by the AppIntro library. onCreate registers seven
 * slide fragments, sets the bar colours and the fade transition, and hides the skip button. Done
 * and skip both close the activity, returning to whatever started it.
 */
package com.meltatix.project.beadsapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meltatix.project.beadsapp.intro.IntroFifthFragment;
import com.meltatix.project.beadsapp.intro.IntroFirstFragment;
import com.meltatix.project.beadsapp.intro.IntroFourthFragment;
import com.meltatix.project.beadsapp.intro.IntroSecondFragment;
import com.meltatix.project.beadsapp.intro.IntroSeventhFragment;
import com.meltatix.project.beadsapp.intro.IntroSixthFragment;
import com.meltatix.project.beadsapp.intro.IntroThirdFragment;
import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order added, so the sixth fragment is shown fourth, before the
        // fourth and fifth.
        addSlide(new IntroFirstFragment());
        addSlide(new IntroSecondFragment());
        addSlide(new IntroThirdFragment());
        addSlide(new IntroSixthFragment());
        addSlide(new IntroFourthFragment());
        addSlide(new IntroFifthFragment());
        addSlide(new IntroSeventhFragment());

        setBarColor(Color.parseColor("#0a8900"));
        setSeparatorColor(Color.parseColor("#005a00"));

        setFadeAnimation();

        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        // Closing here returns to the caller, which is NavigationActivity on first run or the
        // templates help button.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        finish();
    }
}
