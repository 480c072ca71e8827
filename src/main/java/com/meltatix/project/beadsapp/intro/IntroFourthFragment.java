/*
 * Shows one intro page: a support-library Fragment that inflates the fragment_intro_fourth layout
 * without attaching it, so the fragment manager adds it to the container; onViewCreated adds no
 * behaviour.
 */
package com.meltatix.project.beadsapp.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltatix.project.beadsapp.R;

public class IntroFourthFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_fourth, container, false);
    }
}
