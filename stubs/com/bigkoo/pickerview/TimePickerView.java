/*
 * Replaces the library's wheel picker with the platform's DatePickerDialog, so only a day can be
 * picked, starting from today. The builder's settings are read when show() runs, and the listener
 * receives the dialog's DatePicker as its view.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for bigkoo Android-PickerView's TimePickerView (date picking only): hands on to the platform's
 * DatePickerDialog (today preselected) and reports the picked day (at 00:00) as a Date.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder mBuilder;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        final Builder b = mBuilder;
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(b.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                b.listener.onTimeSelect(picked.getTime(), view);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (b.titleText != null) {
            SpannableString title = new SpannableString(b.titleText);
            if (b.titleColor != 0) {
                title.setSpan(new ForegroundColorSpan(b.titleColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (b.titleSize > 0) {
                title.setSpan(new AbsoluteSizeSpan(b.titleSize, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dialog.setTitle(title);
        }
        // the dialog itself handles its buttons (confirm reports the date, cancel cancels)
        if (b.submitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, b.submitText, dialog);
        }
        if (b.cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, b.cancelText, dialog);
        }
        dialog.show();
        if (b.submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.submitColor);
        }
        if (b.cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText;
        private String submitText;
        private String titleText;
        private int titleSize;
        private int titleColor;
        private int submitColor;
        private int cancelColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        /** The wheel text size: the platform picker keeps its own. */
        public Builder setContentSize(int contentSize) {
            return this;
        }

        /** Title text size in dp. */
        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** Colour value (not a resource id), as for all colour setters here. */
        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /** Which of year, month, day, hour, minute, second to pick: the platform dialog picks the day. */
        public Builder setType(boolean[] type) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
