/*
 * Shows the in-app explanation dialog that comes before the system permission request or the
 * settings screen. Its text joins the config prefix with one of two suffixes, chosen by
 * shouldRequestPermission. The confirm button hands off to requestPermissionOrJump. A static
 * showing flag, set in show and cleared in onStop, lets NotificationPermissionManager avoid
 * opening a second dialog.
 */
package com.jd.push.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.push.common.util.PushLog;

public class PermissionDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Shared by all instances; it is set before the window appears and cleared only in onStop.
     */
    public static boolean showing = false;
    public final PermissionConfig config;
    public boolean shouldRequestPermission;

    public PermissionDialog(PermissionConfig config, boolean shouldRequestPermission) {
        super(config.getActivity(), R.style.JD_Transparent_Dialog);
        this.config = config;
        this.shouldRequestPermission = shouldRequestPermission;
    }

    @Override
    public void onClick(View v) {
        // Both buttons reach the finally block and dismiss the dialog, but only confirm starts the
        // request; a failure there is logged before the dismiss.
        try {
            if (v.getId() == R.id.notification_permission_confirm){
                Activity activity = config.getActivity();
                if (activity != null) {
                    NotificationPermissionManager.requestPermissionOrJump(activity, shouldRequestPermission);
                }
            }
        } catch (Exception e){
            PushLog.e("",e);
        } finally {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while building the views is logged, not thrown, so showing the dialog is not
        // interrupted.
        try {
            this.setContentView(R.layout.push_notice_permission_dialog_layout);
            TextView content = findViewById(R.id.request_permission_content);
            // With the default empty prefix and shouldRequestPermission true, the text is just
            // requestPermissionSuffix; with false it is openNotificationSuffix.
            content.setText(config.contentPrefix + (shouldRequestPermission ?
                    config.requestPermissionSuffix : config.openNotificationSuffix));
            TextView notificationPermissionConfirm = findViewById(R.id.notification_permission_confirm);
            notificationPermissionConfirm.setText(R.string.jdpush_request_permission_agree);
            if (config.confirmButtonDrawable != null) {
                notificationPermissionConfirm.setBackgroundDrawable(config.confirmButtonDrawable);
            }
            notificationPermissionConfirm.setOnClickListener(this);
            TextView notificationPermissionCancel = findViewById(R.id.notification_permission_cancel);
            notificationPermissionCancel.setText(R.string.jdpush_request_permission_disagree);
            notificationPermissionCancel.setOnClickListener(this);
        } catch (Exception e) {
            PushLog.e("",e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is reset when the dialog window stops, so a later requestNotificationPermission
        // call can show a new dialog.
        showing = false;
    }

    @Override
    public void show() {
        // The flag is raised before super.show, so the manager sees it as soon as show is called.
        showing = true;
        super.show();
    }
}
