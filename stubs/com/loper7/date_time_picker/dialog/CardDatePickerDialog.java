/*
 * Stand-in for CardDatePickerDialog of the com.loper7 date-time-picker library, which is published
 * only outside the package registries served here. Written from the calls in DateSelectUtils: a
 * plain dialog built in code with the platform's NumberPickers for the columns setDisplayType
 * names (0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second), kept within the min and max time.
 * Look-only settings without a place on the platform pickers (back-to-now, focus info, background
 * model) are kept on the builder only.
 */
package com.loper7.date_time_picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a bottom dialog with one platform NumberPicker for each column listed in the display type.
 * All pickers edit one shared Calendar, which starts at the default time with milliseconds zeroed
 * (and seconds too when the seconds column is hidden) and is clamped between the min and max time.
 * Each wheel change goes through set, which keeps the day within the new month's length, then
 * clamp, then refresh. Refresh narrows each picker's range to the min or max only while every
 * earlier column sits at that bound. Confirm reads all shown wheels again, clamps, passes the
 * millisecond time to the listener and dismisses.
 */
public class CardDatePickerDialog extends Dialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    public final TextView titleView, confirmView, cancelView;
    /** The shown pickers keyed by column; the month picker shows 1..12. */
    public final Map<Integer, NumberPicker> pickers = new LinkedHashMap<>();
    private final Builder b;
    private final Calendar cal = Calendar.getInstance(), min = Calendar.getInstance(), max = Calendar.getInstance();

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private CardDatePickerDialog(Builder b) {
        super(b.context);
        this.b = b;
        Context c = b.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        min.setTimeInMillis(b.minTime);
        max.setTimeInMillis(b.maxTime);
        cal.setTimeInMillis(b.defaultTime);
        if (!b.displayType.contains(5)) cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        clamp();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = text(c, b.title, Color.BLACK);
        titleView.setVisibility(b.title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);
        LinearLayout wheels = new LinearLayout(c);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!b.displayType.contains(i)) continue;
            final int col = i;
            NumberPicker p = new NumberPicker(c);
            p.setOnValueChangedListener((picker, oldVal, newVal) -> {
                set(col, newVal);
                clamp();
                refresh();
            });
            wheels.addView(p, new LinearLayout.LayoutParams(0, WRAP, 1f));
            if (b.showDateLabel) wheels.addView(text(c, b.labels[i], Color.BLACK));
            pickers.put(i, p);
        }
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(c);
        cancelView = text(c, b.cancelText, Color.GRAY);
        confirmView = text(c, b.chooseText, b.themeColor);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, WRAP, 1f));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, WRAP, 1f));
        root.addView(buttons);
        cancelView.setOnClickListener(v -> dismiss());
        // The shown pickers are read again here, so a value set on a picker directly counts too.
        confirmView.setOnClickListener(v -> {
            for (Map.Entry<Integer, NumberPicker> e : pickers.entrySet()) set(e.getKey(), e.getValue().getValue());
            clamp();
            if (b.onChoose != null) b.onChoose.onChoose(cal.getTimeInMillis());
            dismiss();
        });
        refresh();
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WRAP);
    }

    private static TextView text(Context c, String s, int color) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(24, 24, 24, 24);
        return t;
    }

    /** Sets one column; the day is cut to the length of the month. */
    private void set(int col, int v) {
        int day = col == 2 ? v : cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (col != 2) cal.set(FIELDS[col], col == 1 ? v - 1 : v);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void clamp() {
        if (cal.before(min)) cal.setTimeInMillis(min.getTimeInMillis());
        if (cal.after(max)) cal.setTimeInMillis(max.getTimeInMillis());
    }

    /** A column is bounded by min (max) while every column before it equals min's (max's). */
    private void refresh() {
        boolean atMin = true, atMax = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i], v = cal.get(f), off = i == 1 ? 1 : 0;
            int lo = (atMin ? min.get(f) : cal.getActualMinimum(f)) + off;
            int hi = (atMax ? max.get(f) : cal.getActualMaximum(f)) + off;
            atMin &= v == min.get(f);
            atMax &= v == max.get(f);
            NumberPicker p = pickers.get(i);
            if (p == null) continue;
            p.setMinValue(Math.min(lo, p.getMaxValue()));
            p.setMaxValue(hi);
            p.setMinValue(lo);
            p.setValue(v + off);
            p.setWrapSelectorWheel(b.wrap);
        }
    }

    public interface OnChooseListener {
        void onChoose(long millisecond);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private boolean backNow = true, focusDateInfo = true, showDateLabel = true, wrap = true;
        private int backGroundModel, themeColor = 0xFF09C160;
        private List<Integer> displayType = Arrays.asList(0, 1, 2, 3, 4);
        private long defaultTime = System.currentTimeMillis(), minTime = time(1900, 0, 1, 0, 0, 0),
                maxTime = time(2100, 11, 31, 23, 59, 59);
        private final String[] labels = {"年", "月", "日", "时", "分", "秒"};
        public String chooseText = "确定", cancelText = "取消";
        private OnChooseListener onChoose;

        Builder(Context context) {
            this.context = context;
        }

        private static long time(int y, int mo, int d, int h, int mi, int s) {
            Calendar c = Calendar.getInstance();
            c.set(y, mo, d, h, mi, s);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        public Builder setTitle(String v) { title = v; return this; }
        public Builder showBackNow(boolean v) { backNow = v; return this; }
        public Builder showFocusDateInfo(boolean v) { focusDateInfo = v; return this; }
        public Builder setBackGroundModel(int v) { backGroundModel = v; return this; }
        public Builder setThemeColor(int v) { themeColor = v; return this; }
        public Builder setDisplayType(List<Integer> v) { displayType = v; return this; }
        public Builder setDefaultTime(long v) { defaultTime = v; return this; }
        public Builder setMinTime(long v) { minTime = v; return this; }
        public Builder setMaxTime(long v) { maxTime = v; return this; }
        public Builder showDateLabel(boolean v) { showDateLabel = v; return this; }
        public Builder setYearLabel(String v) { labels[0] = v; return this; }
        public Builder setMonthLabel(String v) { labels[1] = v; return this; }
        public Builder setDayLabel(String v) { labels[2] = v; return this; }
        public Builder setHourLabel(String v) { labels[3] = v; return this; }
        public Builder setMinLabel(String v) { labels[4] = v; return this; }
        public Builder setSecondLabel(String v) { labels[5] = v; return this; }
        public Builder setWrapSelectorWheel(boolean v) { wrap = v; return this; }
        public Builder setOnChoose(OnChooseListener v) { onChoose = v; return this; }

        public CardDatePickerDialog build() {
            return new CardDatePickerDialog(this);
        }
    }
}
