/*
 * Connects a PersonContactActivity to its layout. The constructor looks up ten views by id, stores
 * them in the activity's fields and puts a debounced click listener on five of them, each
 * forwarding to the activity's single onClickView handler. The five clickable views are also kept
 * in fields here so that unbind can later detach their listeners. unbind may run only once after
 * binding: it clears both the activity's fields and the listener hooks, and a second call throws.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.SwitchView;

public class PersonContactActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private PersonContactActivity target;

  /**
   * Holds the back button so unbind can remove its click listener; the four similar fields below
   * do the same for the other clickable views.
   */
  private View view7f09019f;

  private View view7f090274;

  private View view7f0901f4;

  private View view7f090284;

  private View view7f09048f;

  /**
   * Uses the window's decor view as the root to search, so every id must be reachable from the
   * activity's full view tree.
   */
  public PersonContactActivity_ViewBinding(PersonContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonContactActivity_ViewBinding(final PersonContactActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has another type, so a layout mismatch shows up at bind time rather than as a null later.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f09019f = view;
    // The debouncing listener ignores a further click that arrives right after one it has just
    // handled; all five listeners call the same onClickView, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_location_per, "field 'llLocationPer' and method 'onClickView'");
    target.llLocationPer = Utils.castView(view, R.id.ll_location_per, "field 'llLocationPer'", LinearLayout.class);
    view7f090274 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_person_contact_set, "field 'ivPersonContactSet' and method 'onClickView'");
    target.ivPersonContactSet = Utils.castView(view, R.id.iv_person_contact_set, "field 'ivPersonContactSet'", ImageView.class);
    view7f0901f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_person_contact_add, "field 'llPersonContactAdd' and method 'onClickView'");
    target.llPersonContactAdd = Utils.castView(view, R.id.ll_person_contact_add, "field 'llPersonContactAdd'", LinearLayout.class);
    view7f090284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    // These views are only stored, not made clickable, so this object keeps no reference to them.
    target.llPersonContact = Utils.findRequiredViewAsType(source, R.id.ll_person_contact, "field 'llPersonContact'", LinearLayout.class);
    target.tvPersonContactPhone = Utils.findRequiredViewAsType(source, R.id.tv_person_contact_phone, "field 'tvPersonContactPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClickView'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    view7f09048f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    target.svContactSwitch = Utils.findRequiredViewAsType(source, R.id.sv_contact_switch, "field 'svContactSwitch'", SwitchView.class);
    target.rlContact = Utils.findRequiredViewAsType(source, R.id.rl_contact, "field 'rlContact'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PersonContactActivity target = this.target;
    // Reading target and then nulling it makes unbind one-shot: a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.llLocationPer = null;
    target.ivPersonContactSet = null;
    target.llPersonContactAdd = null;
    target.llPersonContact = null;
    target.tvPersonContactPhone = null;
    target.tvDelete = null;
    target.svContactSwitch = null;
    target.rlContact = null;

    // Listeners are removed because each one holds the activity; nulling the view fields as well
    // drops this object's own references to the layout.
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
    view7f090274.setOnClickListener(null);
    view7f090274 = null;
    view7f0901f4.setOnClickListener(null);
    view7f0901f4 = null;
    view7f090284.setOnClickListener(null);
    view7f090284 = null;
    view7f09048f.setOnClickListener(null);
    view7f09048f = null;
  }
}
