package com.evnelia.maker.Activties;

import android.app.Activity;
import android.os.Bundle;

/** The tone editor, opened on a song (extras "path" and "title"). */
public class Activity_Editor extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }
}
