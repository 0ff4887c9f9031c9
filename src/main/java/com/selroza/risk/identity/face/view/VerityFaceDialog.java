package com.selroza.risk.identity.face.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The flow's warning dialog: a message with either one "sure" button (single) or a
 * negative/positive pair. A click goes to the OnClickBottomListener; the dialog stays open until
 * the caller dismisses it.
 */
public class VerityFaceDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

        void onSureKnowClick();
    }

    final TextView messageTv;
    final TextView negtiveBn;
    final TextView positiveBn;
    final TextView sureKnowBn;
    private final LinearLayout twoButtons;
    private OnClickBottomListener listener;

    public VerityFaceDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * dp);
        root.setBackground(bg);
        messageTv = text(context, 17, Color.BLACK, (int) (24 * dp));
        root.addView(messageTv);
        twoButtons = new LinearLayout(context);
        negtiveBn = text(context, 16, Color.GRAY, (int) (14 * dp));
        positiveBn = text(context, 16, Color.parseColor("#3967ff"), (int) (14 * dp));
        for (TextView b : new TextView[]{negtiveBn, positiveBn}) {
            twoButtons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(twoButtons);
        sureKnowBn = text(context, 16, Color.parseColor("#3967ff"), (int) (14 * dp));
        root.addView(sureKnowBn);
        setContentView(root, new LinearLayout.LayoutParams((int) (280 * dp), LinearLayout.LayoutParams.WRAP_CONTENT));
        negtiveBn.setOnClickListener(v -> {
            if (listener != null) listener.onNegtiveClick();
        });
        positiveBn.setOnClickListener(v -> {
            if (listener != null) listener.onPositiveClick();
        });
        sureKnowBn.setOnClickListener(v -> {
            if (listener != null) listener.onSureKnowClick();
        });
        setSingle(false);
    }

    private static TextView text(Context context, int sp, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public VerityFaceDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    public VerityFaceDialog setNegtive(String text) {
        negtiveBn.setText(text);
        return this;
    }

    public VerityFaceDialog setPositive(String text) {
        positiveBn.setText(text);
        return this;
    }

    public VerityFaceDialog setSureKnow(String text) {
        sureKnowBn.setText(text);
        return this;
    }

    /** Single: only the "sure" button; otherwise only the negative/positive pair. */
    public VerityFaceDialog setSingle(boolean single) {
        sureKnowBn.setVisibility(single ? View.VISIBLE : View.GONE);
        twoButtons.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public VerityFaceDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }
}
