/*
 * Ties the blue_util_activity layout to code through typed references to its SuperButton, EditText
 * and SuperTextView children under a NestedScrollView root. Control always ends in bind: inflate
 * builds the tree and passes its root on, or a caller passes a tree it inflated itself. bind
 * checks ids in a fixed order and stops at the first one absent. A layout edit that drops or
 * renames any looked-up id therefore fails with NullPointerException when the binding is created,
 * not later when a field is used. All view fields are final and set once by the private
 * constructor, so a binding never switches to other views afterward.
 */
package com.zalraren.fusion.mall_repair.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.zalraren.fusion.mall_repair.R;

/**
 * Keeps the root and three groups of children as fields: write buttons, their edit texts, and
 * read-out SuperTextViews. Each field is non-null once bind returns.
 */
public final class BlueUtilActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Eight btnWrite buttons. Each shares its suffix with an etWrite field below; etWriteUserPsd is
   * the one edit text without a matching btnWrite button.
   */
  @NonNull
  public final SuperButton btnWriteBlueHearttime;

  @NonNull
  public final SuperButton btnWriteId;

  @NonNull
  public final SuperButton btnWriteIp;

  @NonNull
  public final SuperButton btnWritePort;

  @NonNull
  public final SuperButton btnWritePublishHearttime;

  @NonNull
  public final SuperButton btnWriteUserName;

  @NonNull
  public final SuperButton btnWriteWifiName;

  @NonNull
  public final SuperButton btnWriteWifiPsd;

  /**
   * Nine EditText fields found by the et_write_* ids. Their suffixes mirror the btnWrite buttons
   * above, plus etWriteUserPsd.
   */
  @NonNull
  public final EditText etWriteBlueHearttime;

  @NonNull
  public final EditText etWriteId;

  @NonNull
  public final EditText etWriteIp;

  @NonNull
  public final EditText etWritePort;

  @NonNull
  public final EditText etWritePublishHearttime;

  @NonNull
  public final EditText etWriteUserName;

  @NonNull
  public final EditText etWriteUserPsd;

  @NonNull
  public final EditText etWriteWifiName;

  @NonNull
  public final EditText etWriteWifiPsd;

  /**
   * Three more buttons, found by the sb_blue_hand, sb_blue_open_lock and sb_blue_restart ids.
   */
  @NonNull
  public final SuperButton sbBlueHand;

  @NonNull
  public final SuperButton sbBlueOpenLock;

  @NonNull
  public final SuperButton sbBlueRestart;

  /**
   * The read-out views come from st_read_* and st_wifi_* ids. Two ids are spelled differently from
   * their fields, so search the layout for the ids that bind uses, not for the field names.
   */
  @NonNull
  public final SuperTextView stReadBlueHeartTime;

  @NonNull
  public final SuperTextView stReadId;

  @NonNull
  public final SuperTextView stReadIp;

  @NonNull
  public final SuperTextView stReadLockState;

  @NonNull
  public final SuperTextView stReadPort;

  @NonNull
  public final SuperTextView stReadSendHeartTime;

  @NonNull
  public final SuperTextView stReadUsername;

  @NonNull
  public final SuperTextView stWifiName;

  @NonNull
  public final SuperTextView stWifiPsd;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null. The arguments arrive in the same order bind looks them up.
   */
  private BlueUtilActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull SuperButton btnWriteBlueHearttime, @NonNull SuperButton btnWriteId,
      @NonNull SuperButton btnWriteIp, @NonNull SuperButton btnWritePort,
      @NonNull SuperButton btnWritePublishHearttime, @NonNull SuperButton btnWriteUserName,
      @NonNull SuperButton btnWriteWifiName, @NonNull SuperButton btnWriteWifiPsd,
      @NonNull TextView eight, @NonNull EditText etWriteBlueHearttime, @NonNull EditText etWriteId,
      @NonNull EditText etWriteIp, @NonNull EditText etWritePort,
      @NonNull EditText etWritePublishHearttime, @NonNull EditText etWriteUserName,
      @NonNull EditText etWriteUserPsd, @NonNull EditText etWriteWifiName,
      @NonNull EditText etWriteWifiPsd, @NonNull TextView five, @NonNull TextView four,
      @NonNull ConstraintLayout layoutBlueHearttime, @NonNull ConstraintLayout layoutId,
      @NonNull ConstraintLayout layoutIp, @NonNull ConstraintLayout layoutPort,
      @NonNull ConstraintLayout layoutPublishHearttime, @NonNull ConstraintLayout layoutUserName,
      @NonNull ConstraintLayout layoutWifiName, @NonNull ConstraintLayout layoutWifiPsd,
      @NonNull TextView one, @NonNull SuperButton sbBlueHand, @NonNull SuperButton sbBlueOpenLock,
      @NonNull SuperButton sbBlueRestart, @NonNull TextView seven, @NonNull TextView six,
      @NonNull SuperTextView stReadBlueHeartTime, @NonNull SuperTextView stReadId,
      @NonNull SuperTextView stReadIp, @NonNull SuperTextView stReadLockState,
      @NonNull SuperTextView stReadPort, @NonNull SuperTextView stReadSendHeartTime,
      @NonNull SuperTextView stReadUsername, @NonNull SuperTextView stWifiName,
      @NonNull SuperTextView stWifiPsd, @NonNull TextView three, @NonNull TextView tvDes,
      @NonNull TextView tvWrite, @NonNull TextView two) {
    // Plain reference assignments: the views are not copied, so anything set through these fields
    // acts on the views in the live tree.
    this.rootView = rootView;
    this.btnWriteBlueHearttime = btnWriteBlueHearttime;
    this.btnWriteId = btnWriteId;
    this.btnWriteIp = btnWriteIp;
    this.btnWritePort = btnWritePort;
    this.btnWritePublishHearttime = btnWritePublishHearttime;
    this.btnWriteUserName = btnWriteUserName;
    this.btnWriteWifiName = btnWriteWifiName;
    this.btnWriteWifiPsd = btnWriteWifiPsd;
    this.etWriteBlueHearttime = etWriteBlueHearttime;
    this.etWriteId = etWriteId;
    this.etWriteIp = etWriteIp;
    this.etWritePort = etWritePort;
    this.etWritePublishHearttime = etWritePublishHearttime;
    this.etWriteUserName = etWriteUserName;
    this.etWriteUserPsd = etWriteUserPsd;
    this.etWriteWifiName = etWriteWifiName;
    this.etWriteWifiPsd = etWriteWifiPsd;
    this.sbBlueHand = sbBlueHand;
    this.sbBlueOpenLock = sbBlueOpenLock;
    this.sbBlueRestart = sbBlueRestart;
    this.stReadBlueHeartTime = stReadBlueHeartTime;
    this.stReadId = stReadId;
    this.stReadIp = stReadIp;
    this.stReadLockState = stReadLockState;
    this.stReadPort = stReadPort;
    this.stReadSendHeartTime = stReadSendHeartTime;
    this.stReadUsername = stReadUsername;
    this.stWifiName = stWifiName;
    this.stWifiPsd = stWifiPsd;
  }

  /**
   * Returns the NestedScrollView that bind received, which is the top of the inflated tree when
   * the binding was built through inflate.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent. The root gets no layout params from a parent, and the
   * tree is left detached for the caller to place.
   */
  @NonNull
  public static BlueUtilActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the view is then added with
   * parent.addView.
   */
  @NonNull
  public static BlueUtilActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than parent, while parent,
    // if given, still provides the layout params. bind depends on receiving that root.
    View root = inflater.inflate(R.layout.blue_util_activity, parent, false);
    // addView with a single argument appends the root as parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a NestedScrollView and which holds every id below somewhere
   * beneath it. findViewById also matches the root itself, and for a repeated id it returns the
   * first match it reaches in its search.
   */
  @NonNull
  public static BlueUtilActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
    int id;
    // The labelled block lets one throw path serve every lookup. For example, if the layout lacks
    // et_write_ip, the eight btn_write_* lookups succeed, then eight, et_write_blue_hearttime and
    // et_write_id. The twelfth lookup sets id to R.id.et_write_ip and gets null, and control jumps
    // past the return to the throw with that id still set.
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: only the
      // earliest one in this sequence is named.
      id = R.id.btn_write_blue_hearttime;
      SuperButton btnWriteBlueHearttime = rootView.findViewById(id);
      if (btnWriteBlueHearttime == null) {
        break missingId;
      }

      id = R.id.btn_write_id;
      SuperButton btnWriteId = rootView.findViewById(id);
      if (btnWriteId == null) {
        break missingId;
      }

      id = R.id.btn_write_ip;
      SuperButton btnWriteIp = rootView.findViewById(id);
      if (btnWriteIp == null) {
        break missingId;
      }

      id = R.id.btn_write_port;
      SuperButton btnWritePort = rootView.findViewById(id);
      if (btnWritePort == null) {
        break missingId;
      }

      id = R.id.btn_write_publish_hearttime;
      SuperButton btnWritePublishHearttime = rootView.findViewById(id);
      if (btnWritePublishHearttime == null) {
        break missingId;
      }

      id = R.id.btn_write_user_name;
      SuperButton btnWriteUserName = rootView.findViewById(id);
      if (btnWriteUserName == null) {
        break missingId;
      }

      id = R.id.btn_write_wifi_name;
      SuperButton btnWriteWifiName = rootView.findViewById(id);
      if (btnWriteWifiName == null) {
        break missingId;
      }

      id = R.id.btn_write_wifi_psd;
      SuperButton btnWriteWifiPsd = rootView.findViewById(id);
      if (btnWriteWifiPsd == null) {
        break missingId;
      }

      // Views without a field of their own are still required: a null here fails bind exactly as a
      // missing button would.
      id = R.id.eight;
      TextView eight = rootView.findViewById(id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.et_write_blue_hearttime;
      EditText etWriteBlueHearttime = rootView.findViewById(id);
      if (etWriteBlueHearttime == null) {
        break missingId;
      }

      id = R.id.et_write_id;
      EditText etWriteId = rootView.findViewById(id);
      if (etWriteId == null) {
        break missingId;
      }

      id = R.id.et_write_ip;
      EditText etWriteIp = rootView.findViewById(id);
      if (etWriteIp == null) {
        break missingId;
      }

      id = R.id.et_write_port;
      EditText etWritePort = rootView.findViewById(id);
      if (etWritePort == null) {
        break missingId;
      }

      id = R.id.et_write_publish_hearttime;
      EditText etWritePublishHearttime = rootView.findViewById(id);
      if (etWritePublishHearttime == null) {
        break missingId;
      }

      id = R.id.et_write_user_name;
      EditText etWriteUserName = rootView.findViewById(id);
      if (etWriteUserName == null) {
        break missingId;
      }

      id = R.id.et_write_user_psd;
      EditText etWriteUserPsd = rootView.findViewById(id);
      if (etWriteUserPsd == null) {
        break missingId;
      }

      id = R.id.et_write_wifi_name;
      EditText etWriteWifiName = rootView.findViewById(id);
      if (etWriteWifiName == null) {
        break missingId;
      }

      id = R.id.et_write_wifi_psd;
      EditText etWriteWifiPsd = rootView.findViewById(id);
      if (etWriteWifiPsd == null) {
        break missingId;
      }

      id = R.id.five;
      TextView five = rootView.findViewById(id);
      if (five == null) {
        break missingId;
      }

      id = R.id.four;
      TextView four = rootView.findViewById(id);
      if (four == null) {
        break missingId;
      }

      // The eight layout_* ConstraintLayouts must each be present too. A missing one stops the
      // sequence here, before any sb_blue_* or st_* lookup runs.
      id = R.id.layout_blue_hearttime;
      ConstraintLayout layoutBlueHearttime = rootView.findViewById(id);
      if (layoutBlueHearttime == null) {
        break missingId;
      }

      id = R.id.layout_id;
      ConstraintLayout layoutId = rootView.findViewById(id);
      if (layoutId == null) {
        break missingId;
      }

      id = R.id.layout_ip;
      ConstraintLayout layoutIp = rootView.findViewById(id);
      if (layoutIp == null) {
        break missingId;
      }

      id = R.id.layout_port;
      ConstraintLayout layoutPort = rootView.findViewById(id);
      if (layoutPort == null) {
        break missingId;
      }

      id = R.id.layout_publish_hearttime;
      ConstraintLayout layoutPublishHearttime = rootView.findViewById(id);
      if (layoutPublishHearttime == null) {
        break missingId;
      }

      id = R.id.layout_user_name;
      ConstraintLayout layoutUserName = rootView.findViewById(id);
      if (layoutUserName == null) {
        break missingId;
      }

      id = R.id.layout_wifi_name;
      ConstraintLayout layoutWifiName = rootView.findViewById(id);
      if (layoutWifiName == null) {
        break missingId;
      }

      id = R.id.layout_wifi_psd;
      ConstraintLayout layoutWifiPsd = rootView.findViewById(id);
      if (layoutWifiPsd == null) {
        break missingId;
      }

      id = R.id.one;
      TextView one = rootView.findViewById(id);
      if (one == null) {
        break missingId;
      }

      id = R.id.sb_blue_hand;
      SuperButton sbBlueHand = rootView.findViewById(id);
      if (sbBlueHand == null) {
        break missingId;
      }

      id = R.id.sb_blue_open_lock;
      SuperButton sbBlueOpenLock = rootView.findViewById(id);
      if (sbBlueOpenLock == null) {
        break missingId;
      }

      id = R.id.sb_blue_restart;
      SuperButton sbBlueRestart = rootView.findViewById(id);
      if (sbBlueRestart == null) {
        break missingId;
      }

      id = R.id.seven;
      TextView seven = rootView.findViewById(id);
      if (seven == null) {
        break missingId;
      }

      id = R.id.six;
      TextView six = rootView.findViewById(id);
      if (six == null) {
        break missingId;
      }

      // The id st_read_bulueheart_time fills the field stReadBlueHeartTime. Renaming either the
      // field or the id requires keeping this line in step with the layout.
      id = R.id.st_read_bulueheart_time;
      SuperTextView stReadBlueHeartTime = rootView.findViewById(id);
      if (stReadBlueHeartTime == null) {
        break missingId;
      }

      id = R.id.st_read_id;
      SuperTextView stReadId = rootView.findViewById(id);
      if (stReadId == null) {
        break missingId;
      }

      id = R.id.st_read_ip;
      SuperTextView stReadIp = rootView.findViewById(id);
      if (stReadIp == null) {
        break missingId;
      }

      id = R.id.st_read_lock_state;
      SuperTextView stReadLockState = rootView.findViewById(id);
      if (stReadLockState == null) {
        break missingId;
      }

      id = R.id.st_read_port;
      SuperTextView stReadPort = rootView.findViewById(id);
      if (stReadPort == null) {
        break missingId;
      }

      // The id st_read_sendheart_time fills the field stReadSendHeartTime, another place where the
      // id and field spellings differ.
      id = R.id.st_read_sendheart_time;
      SuperTextView stReadSendHeartTime = rootView.findViewById(id);
      if (stReadSendHeartTime == null) {
        break missingId;
      }

      id = R.id.st_read_username;
      SuperTextView stReadUsername = rootView.findViewById(id);
      if (stReadUsername == null) {
        break missingId;
      }

      id = R.id.st_wifi_name;
      SuperTextView stWifiName = rootView.findViewById(id);
      if (stWifiName == null) {
        break missingId;
      }

      id = R.id.st_wifi_psd;
      SuperTextView stWifiPsd = rootView.findViewById(id);
      if (stWifiPsd == null) {
        break missingId;
      }

      id = R.id.three;
      TextView three = rootView.findViewById(id);
      if (three == null) {
        break missingId;
      }

      id = R.id.tv_des;
      TextView tvDes = rootView.findViewById(id);
      if (tvDes == null) {
        break missingId;
      }

      id = R.id.tv_write;
      TextView tvWrite = rootView.findViewById(id);
      if (tvWrite == null) {
        break missingId;
      }

      id = R.id.two;
      TextView two = rootView.findViewById(id);
      if (two == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The cast throws ClassCastException if the
      // root is not a NestedScrollView, and it does so after all lookups have already run.
      return new BlueUtilActivityBinding((NestedScrollView) rootView, btnWriteBlueHearttime,
          btnWriteId, btnWriteIp, btnWritePort, btnWritePublishHearttime, btnWriteUserName,
          btnWriteWifiName, btnWriteWifiPsd, eight, etWriteBlueHearttime, etWriteId, etWriteIp,
          etWritePort, etWritePublishHearttime, etWriteUserName, etWriteUserPsd, etWriteWifiName,
          etWriteWifiPsd, five, four, layoutBlueHearttime, layoutId, layoutIp, layoutPort,
          layoutPublishHearttime, layoutUserName, layoutWifiName, layoutWifiPsd, one, sbBlueHand,
          sbBlueOpenLock, sbBlueRestart, seven, six, stReadBlueHeartTime, stReadId, stReadIp,
          stReadLockState, stReadPort, stReadSendHeartTime, stReadUsername, stWifiName, stWifiPsd,
          three, tvDes, tvWrite, two);
    }
    // id holds the last value assigned before the break, so the message names exactly the first
    // absent view. getResourceName returns a package:type/entry string, for instance one ending in
    // id/et_write_ip for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a half-built binding with
    // some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
