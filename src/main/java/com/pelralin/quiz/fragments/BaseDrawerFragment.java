/*
 * Base for drawer screens: on attach it keeps the host as a BaseDrawerActivity and registers
 * itself for that activity's connection and score callbacks.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;

import com.pelralin.quiz.BaseDrawerActivity;

public abstract class BaseDrawerFragment extends BaseFragment implements OnConnectedCallback {

    BaseDrawerActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BaseDrawerActivity) context;
            activity.setOnConnectedCallback(this);
        } catch(ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement BaseDrawerActivity");
        }
    }

}
