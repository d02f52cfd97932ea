/*
 * Binds the views of the widget_scanner layout to typed fields: a crop area, four mask images, a
 * line image, a SurfaceView and a ViewfinderView from the imported zxing view package. inflate
 * parses the layout resource and passes its root to bind. bind finds the eight children by id in
 * declaration order and returns the binding only when every one is present. A missing id ends the
 * search at once and is raised as a NullPointerException carrying that id's resource name, so
 * callers get either a complete binding or an exception, never a partly filled one.
 */
package com.garvevex.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baozi.zxing.view.ViewfinderView;
import com.garvevex.R;

public final class WidgetScannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout captureCropView;

  @NonNull
  public final ImageView captureMaskBottom;

  @NonNull
  public final ImageView captureMaskLeft;

  @NonNull
  public final ImageView captureMaskRight;

  @NonNull
  public final ImageView captureMaskTop;

  @NonNull
  public final ImageView captureScanLine;

  @NonNull
  public final SurfaceView moScannerPreviewView;

  @NonNull
  public final ViewfinderView moScannerViewfinderView;

  private WidgetScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout captureCropView, @NonNull ImageView captureMaskBottom,
      @NonNull ImageView captureMaskLeft, @NonNull ImageView captureMaskRight,
      @NonNull ImageView captureMaskTop, @NonNull ImageView captureScanLine,
      @NonNull SurfaceView moScannerPreviewView, @NonNull ViewfinderView moScannerViewfinderView) {
    this.rootView = rootView;
    this.captureCropView = captureCropView;
    this.captureMaskBottom = captureMaskBottom;
    this.captureMaskLeft = captureMaskLeft;
    this.captureMaskRight = captureMaskRight;
    this.captureMaskTop = captureMaskTop;
    this.captureScanLine = captureScanLine;
    this.moScannerPreviewView = moScannerPreviewView;
    this.moScannerViewfinderView = moScannerViewfinderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The layout's own root is returned, not the parent, even when the binding was attached to a
    // parent.
    return rootView;
  }

  @NonNull
  public static WidgetScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, because that would make it return the parent and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.widget_scanner, parent, false);
    if (attachToParent) {
      // This throws if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetScannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out skips the constructor call, and id then names the view that was not found.
    missingId: {
      id = R.id.capture_crop_view;
      RelativeLayout captureCropView = rootView.findViewById(id);
      if (captureCropView == null) {
        break missingId;
      }

      id = R.id.capture_mask_bottom;
      ImageView captureMaskBottom = rootView.findViewById(id);
      if (captureMaskBottom == null) {
        break missingId;
      }

      id = R.id.capture_mask_left;
      ImageView captureMaskLeft = rootView.findViewById(id);
      if (captureMaskLeft == null) {
        break missingId;
      }

      id = R.id.capture_mask_right;
      ImageView captureMaskRight = rootView.findViewById(id);
      if (captureMaskRight == null) {
        break missingId;
      }

      id = R.id.capture_mask_top;
      ImageView captureMaskTop = rootView.findViewById(id);
      if (captureMaskTop == null) {
        break missingId;
      }

      id = R.id.capture_scan_line;
      ImageView captureScanLine = rootView.findViewById(id);
      if (captureScanLine == null) {
        break missingId;
      }

      id = R.id.mo_scanner_preview_view;
      // The result is assigned to the declared type, so a view with this id but of another type
      // fails with ClassCastException instead of taking the missing-view path.
      SurfaceView moScannerPreviewView = rootView.findViewById(id);
      if (moScannerPreviewView == null) {
        break missingId;
      }

      id = R.id.mo_scanner_viewfinder_view;
      ViewfinderView moScannerViewfinderView = rootView.findViewById(id);
      if (moScannerViewfinderView == null) {
        break missingId;
      }

      // Requires the layout root to be a RelativeLayout, and any other root type throws
      // ClassCastException here.
      return new WidgetScannerBinding((RelativeLayout) rootView, captureCropView, captureMaskBottom,
          captureMaskLeft, captureMaskRight, captureMaskTop, captureScanLine, moScannerPreviewView,
          moScannerViewfinderView);
    }
    // For example, if mo_scanner_preview_view is missing, the six lookups before it succeed, id
    // holds R.id.mo_scanner_preview_view, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
