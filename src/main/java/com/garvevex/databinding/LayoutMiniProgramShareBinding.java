/*
 * Binds the views of the layout_mini_program_share layout to typed fields. The inflate methods
 * parse the layout and hand its root to bind. bind looks up eight child views by id in a fixed
 * order and builds the binding only when all of them are found. The first id that finds nothing
 * stops the lookups and is reported by resource name in a NullPointerException, so a layout edit
 * that drops or renames one of these ids fails here rather than later.
 */
package com.garvevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garvevex.R;

public final class LayoutMiniProgramShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBg;

  @NonNull
  public final LinearLayout llMoney;

  @NonNull
  public final TextView tvButtonText;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSubTitle;

  private LayoutMiniProgramShareBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flBg,
      @NonNull LinearLayout llMoney, @NonNull TextView tvButtonText, @NonNull TextView tvDate,
      @NonNull TextView tvHint, @NonNull TextView tvMoney, @NonNull TextView tvName,
      @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.flBg = flBg;
    this.llMoney = llMoney;
    this.tvButtonText = tvButtonText;
    this.tvDate = tvDate;
    this.tvHint = tvHint;
    this.tvMoney = tvMoney;
    this.tvName = tvName;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMiniProgramShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not applied, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMiniProgramShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root pointing at the layout's own root rather than
    // at the parent, which bind needs. Attaching is then done by hand just after.
    View root = inflater.inflate(R.layout.layout_mini_program_share, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMiniProgramShareBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break leaves this block with id still holding the lookup that failed, so the code after
    // the block knows what to report.
    missingId: {
      id = R.id.fl_bg;
      FrameLayout flBg = rootView.findViewById(id);
      if (flBg == null) {
        break missingId;
      }

      id = R.id.ll_money;
      LinearLayout llMoney = rootView.findViewById(id);
      if (llMoney == null) {
        break missingId;
      }

      id = R.id.tv_button_text;
      TextView tvButtonText = rootView.findViewById(id);
      if (tvButtonText == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = rootView.findViewById(id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = rootView.findViewById(id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout, and a different root would
      // throw ClassCastException.
      return new LayoutMiniProgramShareBinding((FrameLayout) rootView, flBg, llMoney, tvButtonText,
          tvDate, tvHint, tvMoney, tvName, tvSubTitle);
    }
    // For example, if tv_date is absent, the first three lookups pass, id holds R.id.tv_date, and
    // the message ends with the full resource name of tv_date in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
