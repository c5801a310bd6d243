/*
 * Connects the views of a FragmentPerson layout to the fragment's fields and routes clicks on nine
 * of them to its onClickView. The constructor looks up each view by id in the source view and
 * fails if a view is absent or has the wrong type. It keeps every clickable view in its own field
 * so unbind can detach the listener later. unbind is meant to run once: it nulls all seventeen
 * target fields and the nine stored views, and a second call throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class FragmentPerson_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value here marks the binding as released.
   */
  private FragmentPerson target;

  /**
   * These nine fields hold the clickable views, so unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View view7f090205;

  private View view7f0901eb;

  private View view7f090282;

  private View view7f090249;

  private View view7f09025e;

  private View view7f09025a;

  private View view7f090269;

  private View view7f09023b;

  private View view7f090237;

  public FragmentPerson_ViewBinding(FragmentPerson target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not found; the description string names the field and
    // the method in that error.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onClickView'");
    // castView checks that the found view is an ImageView before assigning it to the target.
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    view7f090205 = view;
    // DebouncingOnClickListener passes on only the first of several clicks in quick succession;
    // every clickable view forwards to the same onClickView, which receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_news, "field 'ivNews' and method 'onClickView'");
    target.ivNews = Utils.castView(view, R.id.iv_news, "field 'ivNews'", ImageView.class);
    view7f0901eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Display-only views are found and cast in one step and get no listener.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvPersonalSignature = Utils.findRequiredViewAsType(source, R.id.tv_personal_signature, "field 'tvPersonalSignature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_person, "field 'llPerson' and method 'onClickView'");
    target.llPerson = Utils.castView(view, R.id.ll_person, "field 'llPerson'", LinearLayout.class);
    view7f090282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvRideMileageTotal = Utils.findRequiredViewAsType(source, R.id.tv_ride_mileage_total, "field 'tvRideMileageTotal'", TextView.class);
    target.tvRideTime = Utils.findRequiredViewAsType(source, R.id.tv_ride_time, "field 'tvRideTime'", TextView.class);
    target.tvSaveTime = Utils.findRequiredViewAsType(source, R.id.tv_save_time, "field 'tvSaveTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_contact, "field 'llContact' and method 'onClickView'");
    target.llContact = Utils.castView(view, R.id.ll_contact, "field 'llContact'", LinearLayout.class);
    view7f090249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_guide, "field 'llGuide' and method 'onClickView'");
    target.llGuide = Utils.castView(view, R.id.ll_guide, "field 'llGuide'", LinearLayout.class);
    view7f09025e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onClickView'");
    target.llFeedback = Utils.castView(view, R.id.ll_feedback, "field 'llFeedback'", LinearLayout.class);
    view7f09025a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "field 'llHelp' and method 'onClickView'");
    target.llHelp = Utils.castView(view, R.id.ll_help, "field 'llHelp'", LinearLayout.class);
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_authorization, "field 'llAuthorization' and method 'onClickView'");
    target.llAuthorization = Utils.castView(view, R.id.ll_authorization, "field 'llAuthorization'", LinearLayout.class);
    view7f09023b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_device, "field 'llAddDevice' and method 'onClickView'");
    target.llAddDevice = Utils.castView(view, R.id.ll_add_device, "field 'llAddDevice'", LinearLayout.class);
    view7f090237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The last two lookups are also required; a missing layout or list view fails the whole
    // binding.
    target.rlPersonOpera = Utils.findRequiredViewAsType(source, R.id.rl_person_opera, "field 'rlPersonOpera'", RelativeLayout.class);
    target.rvPersonDevice = Utils.findRequiredViewAsType(source, R.id.rv_person_device, "field 'rvPersonDevice'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentPerson target = this.target;
    // Guards against a second unbind, since the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later call fails the check above.
    this.target = null;

    // Releases the fragment's references to the bound views.
    target.ivSetting = null;
    target.ivNews = null;
    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvPersonalSignature = null;
    target.llPerson = null;
    target.tvRideMileageTotal = null;
    target.tvRideTime = null;
    target.tvSaveTime = null;
    target.llContact = null;
    target.llGuide = null;
    target.llFeedback = null;
    target.llHelp = null;
    target.llAuthorization = null;
    target.llAddDevice = null;
    target.rlPersonOpera = null;
    target.rvPersonDevice = null;

    // Each stored view first loses its listener, so it no longer calls into the fragment, and is
    // then released.
    view7f090205.setOnClickListener(null);
    view7f090205 = null;
    view7f0901eb.setOnClickListener(null);
    view7f0901eb = null;
    view7f090282.setOnClickListener(null);
    view7f090282 = null;
    view7f090249.setOnClickListener(null);
    view7f090249 = null;
    view7f09025e.setOnClickListener(null);
    view7f09025e = null;
    view7f09025a.setOnClickListener(null);
    view7f09025a = null;
    view7f090269.setOnClickListener(null);
    view7f090269 = null;
    view7f09023b.setOnClickListener(null);
    view7f09023b = null;
    view7f090237.setOnClickListener(null);
    view7f090237 = null;
  }
}
