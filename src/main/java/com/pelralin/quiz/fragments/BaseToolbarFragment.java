/*
 * Base for toolbar screens: on attach it keeps the host as a BaseToolbarActivity and registers for
 * its callbacks; any other host fails with a ClassCastException naming its class.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;

import com.pelralin.quiz.BaseToolbarActivity;

public abstract class BaseToolbarFragment extends BaseFragment implements OnConnectedCallback {

    BaseToolbarActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BaseToolbarActivity) context;
            activity.setOnConnectedCallback(this);
        } catch(ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement BaseToolbarActivity");
        }
    }

}
