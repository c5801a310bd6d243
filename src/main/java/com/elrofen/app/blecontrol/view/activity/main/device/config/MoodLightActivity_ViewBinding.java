/*
 * Connects MoodLightActivity's annotated fields and click handler to its layout. The constructor
 * looks up each required view by id, assigns it to the activity, and gives the back icon and
 * colour row listeners that call onViewClick. unbind reverses this by clearing the fields and
 * detaching both listeners, and may run only once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.SwitchView;

public class MoodLightActivity_ViewBinding implements Unbinder {
  private MoodLightActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View ivBackView;

  private View llColorView;

  public MoodLightActivity_ViewBinding(MoodLightActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public MoodLightActivity_ViewBinding(final MoodLightActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has a different type, naming
    // the field in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one's dispatch cycle
    // ends, so a fast double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.svMoodLight = Utils.findRequiredViewAsType(source, R.id.sv_mood_light, "field 'svMoodLight'", SwitchView.class);
    view = Utils.findRequiredView(source, R.id.ll_color, "field 'llColor' and method 'onViewClick'");
    target.llColor = Utils.castView(view, R.id.ll_color, "field 'llColor'", LinearLayout.class);
    llColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
  }

  @Override
  public void unbind() {
    MoodLightActivity target = this.target;
    // A second unbind throws, since the first clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.svMoodLight = null;
    target.llColor = null;
    target.tvColor = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llColorView.setOnClickListener(null);
    llColorView = null;
  }
}
