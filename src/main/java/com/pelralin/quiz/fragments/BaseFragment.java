package com.pelralin.quiz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelralin.quiz.R;
import com.pelralin.quiz.utils.PreferenceUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Inflates the subclass's layout and hands the view to prepareView.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void prepareView(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        prepareView(v);
        return v;
    }

    /**
     * Loads the banner ad of the view while ads are shown, and hides it after ads were removed.
     */
    protected void loadAd(View v) {
        AdView adView = v.findViewById(R.id.adView);
        if (PreferenceUtils.showAd(getActivity())) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
