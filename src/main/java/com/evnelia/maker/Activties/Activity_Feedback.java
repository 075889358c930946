package com.evnelia.maker.Activties;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evnelia.maker.Fragments.Fragment_feedback_home;
import com.evnelia.maker.Fragments.Fragment_feedback_options;
import com.evnelia.maker.Listeners.OnFeedbackOptionListener;

/** The feedback screens: the menu first; an option opens the form in its place, Back returns. */
public class Activity_Feedback extends FragmentActivity implements OnFeedbackOptionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fragment_feedback_home())
                    .commit();
        }
    }

    @Override
    public void OnOptionSelected(String label, View icon, String iconTag) {
        getSupportFragmentManager().beginTransaction()
                .addSharedElement(icon, label)
                .replace(android.R.id.content, Fragment_feedback_options.Companion.newInstance(label, iconTag))
                .addToBackStack(null)
                .commit();
    }
}
