/*
 * Connects ModifyLedTimingActivity's layout to its fields and click handlers through ButterKnife's
 * Unbinder contract. The constructor looks up each required view under a source view and casts it
 * into the matching activity field. For each clickable view it also keeps its own reference and
 * installs a debouncing listener that forwards to the activity's onClick or onWeekClick. unbind
 * may run only once after construction; it clears every activity field and detaches those
 * listeners. Text fields, layouts and wheel views are only assigned, with no listener and no
 * stored reference.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.wheel.WheelView;

public class ModifyLedTimingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is also how a
     * second unbind call is detected.
     */
    private ModifyLedTimingActivity target;

    /**
     * Each of these ten fields keeps one clickable view so that unbind can later remove the
     * listener installed on it. Views without a click handler need no such field.
     */
    private View view7f090468;
    private View view7f09047d;
    private View view7f09054c;
    private View view7f0904e2;
    private View view7f09056e;
    private View view7f090586;
    private View view7f090559;
    private View view7f0904ab;
    private View view7f090522;
    private View view7f090075;

    public ModifyLedTimingActivity_ViewBinding(ModifyLedTimingActivity target) {
        // Searching from the window's decor view covers the whole activity layout, so this form
        // needs the activity's content view to be set before it is called.
        this(target, target.getWindow().getDecorView());
    }

    public ModifyLedTimingActivity_ViewBinding(final ModifyLedTimingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException carrying the description text when the
        // id is absent from the source view. A layout missing any of these views therefore fails
        // at bind time rather than later.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        view7f090468 = view;
        // The debouncing listener ignores further clicks until a re-enable task it posts on the
        // main thread has run, so a fast double tap produces a single onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // tvCancel, tvConfirm and btnComplete all route to this one onClick, so the
                // activity must tell them apart by the id of the passed view.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
        target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        view7f09047d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The start and end text fields get no listener, so they need no stored view field.
        target.etStart = Utils.findRequiredViewAsType(source, R.id.et_start, "field 'etStart'", EditText.class);
        target.etEnd = Utils.findRequiredViewAsType(source, R.id.et_end, "field 'etEnd'", EditText.class);
        // All seven day views share onWeekClick. The handler receives the tapped view and must
        // tell the days apart by its id.
        view = Utils.findRequiredView(source, R.id.tv_sunday, "field 'tvSunday' and method 'onWeekClick'");
        target.tvSunday = Utils.castView(view, R.id.tv_sunday, "field 'tvSunday'", TextView.class);
        view7f09054c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_monday, "field 'tvMonday' and method 'onWeekClick'");
        target.tvMonday = Utils.castView(view, R.id.tv_monday, "field 'tvMonday'", TextView.class);
        view7f0904e2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_tuesday, "field 'tvTuesday' and method 'onWeekClick'");
        target.tvTuesday = Utils.castView(view, R.id.tv_tuesday, "field 'tvTuesday'", TextView.class);
        view7f09056e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wednesday, "field 'tvWednesday' and method 'onWeekClick'");
        target.tvWednesday = Utils.castView(view, R.id.tv_wednesday, "field 'tvWednesday'", TextView.class);
        view7f090586 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_thursday, "field 'tvThursday' and method 'onWeekClick'");
        target.tvThursday = Utils.castView(view, R.id.tv_thursday, "field 'tvThursday'", TextView.class);
        view7f090559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_friday, "field 'tvFriday' and method 'onWeekClick'");
        target.tvFriday = Utils.castView(view, R.id.tv_friday, "field 'tvFriday'", TextView.class);
        view7f0904ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_saturday, "field 'tvSaturday' and method 'onWeekClick'");
        target.tvSaturday = Utils.castView(view, R.id.tv_saturday, "field 'tvSaturday'", TextView.class);
        view7f090522 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeekClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btnComplete' and method 'onClick'");
        target.btnComplete = Utils.castView(view, R.id.btn_complete, "field 'btnComplete'", Button.class);
        view7f090075 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remaining layouts and wheel views are only assigned and get no click listener here.
        target.llStart = Utils.findRequiredViewAsType(source, R.id.ll_start, "field 'llStart'", LinearLayout.class);
        target.wvHour = Utils.findRequiredViewAsType(source, R.id.wv_hour, "field 'wvHour'", WheelView.class);
        target.wvMin = Utils.findRequiredViewAsType(source, R.id.wv_min, "field 'wvMin'", WheelView.class);
        target.llEnd = Utils.findRequiredViewAsType(source, R.id.ll_end, "field 'llEnd'", LinearLayout.class);
        target.wvEndHour = Utils.findRequiredViewAsType(source, R.id.wv_end_hour, "field 'wvEndHour'", WheelView.class);
        target.wvEndMin = Utils.findRequiredViewAsType(source, R.id.wv_end_min, "field 'wvEndMin'", WheelView.class);
    }

    @Override
    public void unbind() {
        ModifyLedTimingActivity target = this.target;
        // A second call finds target already null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views, so a finished activity
        // no longer holds its view tree through them.
        target.tvCancel = null;
        target.tvConfirm = null;
        target.etStart = null;
        target.etEnd = null;
        target.tvSunday = null;
        target.tvMonday = null;
        target.tvTuesday = null;
        target.tvWednesday = null;
        target.tvThursday = null;
        target.tvFriday = null;
        target.tvSaturday = null;
        target.btnComplete = null;
        target.llStart = null;
        target.wvHour = null;
        target.wvMin = null;
        target.llEnd = null;
        target.wvEndHour = null;
        target.wvEndMin = null;

        // The listeners are anonymous classes that capture the final target. Removing them stops
        // the views from keeping the activity reachable, and each stored reference is then dropped
        // as well.
        view7f090468.setOnClickListener(null);
        view7f090468 = null;
        view7f09047d.setOnClickListener(null);
        view7f09047d = null;
        view7f09054c.setOnClickListener(null);
        view7f09054c = null;
        view7f0904e2.setOnClickListener(null);
        view7f0904e2 = null;
        view7f09056e.setOnClickListener(null);
        view7f09056e = null;
        view7f090586.setOnClickListener(null);
        view7f090586 = null;
        view7f090559.setOnClickListener(null);
        view7f090559 = null;
        view7f0904ab.setOnClickListener(null);
        view7f0904ab = null;
        view7f090522.setOnClickListener(null);
        view7f090522 = null;
        view7f090075.setOnClickListener(null);
        view7f090075 = null;
    }
}
