/*
 * Shows a VerityFaceDialog over a resumed activity and checks its button layout in both modes. The
 * builder setters chain on the same dialog and end with the click listener. It first shows single
 * mode and clicks the lone button, then switches to two-button mode on the already showing dialog
 * and clicks both buttons. The order of recorded clicks and the dialog still showing afterwards
 * are what the test checks.
 */
package com.selroza.risk.identity.face.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Single shows only the "sure" button, otherwise the pair; clicks reach the listener, the dialog stays. */
@RunWith(RobolectricTestRunner.class)
public class VerityFaceDialogTest {

    @Test
    public void singleOrTwoButtons() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // The button texts only label the buttons; the test finds the buttons through the dialog's
        // fields, not by their text.
        VerityFaceDialog dialog = new VerityFaceDialog(activity).setMessage("m").setNegtive("取消")
                .setPositive("再试一次").setSureKnow("我知道了").setSingle(true)
                .setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
                    public void onPositiveClick() {
                        clicks.add("positive");
                    }

                    public void onNegtiveClick() {
                        clicks.add("negative");
                    }

                    public void onSureKnowClick() {
                        clicks.add("sure");
                    }
                });
        dialog.show();
        // isShown() is true only while the dialog is on screen and every ancestor is visible, so
        // this also checks that show() worked.
        assertTrue(dialog.sureKnowBn.isShown());
        assertEquals(false, dialog.positiveBn.isShown());
        // Recorded first, before the mode switch.
        dialog.sureKnowBn.performClick();

        // Switching modes after show() must update visibility in place, with no second show().
        dialog.setSingle(false);
        assertEquals(View.GONE, dialog.sureKnowBn.getVisibility());
        assertTrue(dialog.positiveBn.isShown() && dialog.negtiveBn.isShown());
        dialog.positiveBn.performClick();
        dialog.negtiveBn.performClick();
        // The list order matches the click order, and each click hit exactly its own callback.
        assertEquals(List.of("sure", "positive", "negative"), clicks);
        // None of the three clicks dismisses the dialog.
        assertTrue(dialog.isShowing());
    }
}
