/*
 * Connects eight views of the headset settings layout to the fields of HelmetHeadSetActivity.
 * Clicks on the mute, connect and back views go through debouncing listeners to onViewClick. The
 * add and delete icons are bound without listeners, so only their images change. unbind nulls the
 * fields and removes the three listeners, and it can run only once per binding.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.HelmetVoiceCircle;

public class HelmetHeadSetActivity_ViewBinding implements Unbinder {
  /**
   * This reference is cleared by unbind, and unbind uses a null value to refuse a second call.
   */
  private HelmetHeadSetActivity target;

  private View ivVoiceMuteView;
  private View ivConnectSetView;
  private View ivBackView;

  public HelmetHeadSetActivity_ViewBinding(HelmetHeadSetActivity target) {
    // The decor view is the root of the activity window, so all the layout's ids can be found only
    // once the content has been set.
    this(target, target.getWindow().getDecorView());
  }

  public HelmetHeadSetActivity_ViewBinding(final HelmetHeadSetActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.sbVoiceSetting = Utils.findRequiredViewAsType(source, R.id.sb_voice_setting, "field 'sbVoiceSetting'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_voice_mute, "field 'ivVoiceMute' and method 'onViewClick'");
    target.ivVoiceMute = Utils.castView(view, R.id.iv_voice_mute, "field 'ivVoiceMute'", ImageView.class);
    ivVoiceMuteView = view;
    // The listener calls onViewClick, where the view id picks mute, connect or back. The debounce
    // flag is shared across listeners, so a quick second tap on any of the three views is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_connect_set, "field 'ivConnectSet' and method 'onViewClick'");
    target.ivConnectSet = Utils.castView(view, R.id.iv_connect_set, "field 'ivConnectSet'", ImageView.class);
    ivConnectSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.helmetVoiceCircle = Utils.findRequiredViewAsType(source, R.id.helmetVoiceCircle, "field 'helmetVoiceCircle'", HelmetVoiceCircle.class);
    target.ivVoiceAdd = Utils.findRequiredViewAsType(source, R.id.iv_voice_add, "field 'ivVoiceAdd'", ImageView.class);
    target.ivVoiceDelete = Utils.findRequiredViewAsType(source, R.id.iv_voice_delete, "field 'ivVoiceDelete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HelmetHeadSetActivity target = this.target;
    // Clearing the reference first makes a repeated unbind throw before it can touch fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.sbVoiceSetting = null;
    target.ivVoiceMute = null;
    target.ivConnectSet = null;
    target.helmetVoiceCircle = null;
    target.ivVoiceAdd = null;
    target.ivVoiceDelete = null;
    target.ivBack = null;

    // Removing each listener drops the last link from the views to the captured activity
    // reference.
    ivVoiceMuteView.setOnClickListener(null);
    ivVoiceMuteView = null;
    ivConnectSetView.setOnClickListener(null);
    ivConnectSetView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
