package com.evnelia.maker.Activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnelia.maker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    private Activity_Feedback activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity_Feedback.class).setup().get();
    }

    private void open(int option) {
        activity.findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionOneAsksForTheStoreAndTheOthersOpenTheForm() {
        open(R.id.feedback_option1);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        open(R.id.feedback_option3);
        assertEquals(activity.getString(R.string.feedback_option3),
                ((EditText) activity.findViewById(R.id.editTextSummery)).getHint().toString());
        ImageView icon = activity.findViewById(R.id.feedback_option_icon);
        assertEquals(R.drawable.feedback_ic3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void formAsksForTextThenSendsAndGoesBack() {
        open(R.id.feedback_option2);
        activity.findViewById(R.id.feedback_buttonPost).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editTextSummery)).setText("很好用");
        open(R.id.feedback_buttonPost);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.editTextSummery));
        assertNotNull(activity.findViewById(R.id.feedback_option1));
    }
}
