/*
 * Holds typed references to the views of the dialog_dokit_voice_control_harmony layout. inflate
 * builds that layout and passes its root to bind, which looks up each required view by id and
 * creates the binding only when all of them exist. Otherwise bind throws, naming the first id it
 * failed to find. The root is cast to ConstraintLayout, and all fields are final once built.
 */
package com.zentezo.smartlife.lizhicar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView;
import com.zentezo.smartlife.lzbk.car.R;

public final class DialogDokitVoiceControlHarmonyBinding implements ViewBinding {
  /**
   * Private and returned through getRoot to satisfy ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelCollect;

  @NonNull
  public final Button btnCloseFull;

  @NonNull
  public final Button btnCollect;

  /**
   * Unlike its neighbours, this is an IconFontTextView rather than a Button. bind casts it to that
   * type, so the layout must declare this class for the id.
   */
  @NonNull
  public final IconFontTextView btnExit;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnOpenFull;

  @NonNull
  public final Button btnPause;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlayPause;

  @NonNull
  public final Button btnPrevious;

  @NonNull
  public final Button btnSeekTo;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final Button btnUnsubscribe;

  /**
   * An AppCompatEditText, and the only text input in this binding.
   */
  @NonNull
  public final AppCompatEditText etSeekTo;

  /**
   * Private, so only bind creates instances, and only after every lookup succeeded.
   */
  private DialogDokitVoiceControlHarmonyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelCollect, @NonNull Button btnCloseFull, @NonNull Button btnCollect,
      @NonNull IconFontTextView btnExit, @NonNull Button btnNext, @NonNull Button btnOpenFull,
      @NonNull Button btnPause, @NonNull Button btnPlay, @NonNull Button btnPlayPause,
      @NonNull Button btnPrevious, @NonNull Button btnSeekTo, @NonNull Button btnSubscribe,
      @NonNull Button btnUnsubscribe, @NonNull AppCompatEditText etSeekTo) {
    this.rootView = rootView;
    this.btnCancelCollect = btnCancelCollect;
    this.btnCloseFull = btnCloseFull;
    this.btnCollect = btnCollect;
    this.btnExit = btnExit;
    this.btnNext = btnNext;
    this.btnOpenFull = btnOpenFull;
    this.btnPause = btnPause;
    this.btnPlay = btnPlay;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.btnSeekTo = btnSeekTo;
    this.btnSubscribe = btnSubscribe;
    this.btnUnsubscribe = btnUnsubscribe;
    this.etSeekTo = etSeekTo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent together with attachToParent true makes parent.addView throw
   * NullPointerException.
   */
  @NonNull
  public static DialogDokitVoiceControlHarmonyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent and
    // returns the layout root, which is then attached by hand if requested.
    View root = inflater.inflate(R.layout.dialog_dokit_voice_control_harmony, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each cast assumes the declared class for its id. A matching id on a view of another class
   * throws ClassCastException instead of the missing-id error.
   */
  @NonNull
  public static DialogDokitVoiceControlHarmonyBinding bind(@NonNull View rootView) {
    // Tracks the id of the latest lookup so the error below can report exactly which one failed.
    int id;
    // Any null result breaks out of this labeled block. Successful binding returns inside it, so
    // the code after it runs only on a miss.
    missingId: {
      // Order matters for the error message: if btnCloseFull and etSeekTo are both missing, only
      // btnCloseFull is reported.
      id = R.id.btnCancelCollect;
      Button btnCancelCollect = (Button) rootView.findViewById(id);
      if (btnCancelCollect == null) {
        break missingId;
      }

      id = R.id.btnCloseFull;
      Button btnCloseFull = (Button) rootView.findViewById(id);
      if (btnCloseFull == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      Button btnCollect = (Button) rootView.findViewById(id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btnExit;
      IconFontTextView btnExit = (IconFontTextView) rootView.findViewById(id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = (Button) rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnOpenFull;
      Button btnOpenFull = (Button) rootView.findViewById(id);
      if (btnOpenFull == null) {
        break missingId;
      }

      id = R.id.btnPause;
      Button btnPause = (Button) rootView.findViewById(id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = (Button) rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      Button btnPlayPause = (Button) rootView.findViewById(id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      Button btnPrevious = (Button) rootView.findViewById(id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btnSeekTo;
      Button btnSeekTo = (Button) rootView.findViewById(id);
      if (btnSeekTo == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      Button btnSubscribe = (Button) rootView.findViewById(id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.btnUnsubscribe;
      Button btnUnsubscribe = (Button) rootView.findViewById(id);
      if (btnUnsubscribe == null) {
        break missingId;
      }

      id = R.id.etSeekTo;
      AppCompatEditText etSeekTo = (AppCompatEditText) rootView.findViewById(id);
      if (etSeekTo == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws.
      return new DialogDokitVoiceControlHarmonyBinding((ConstraintLayout) rootView, btnCancelCollect,
          btnCloseFull, btnCollect, btnExit, btnNext, btnOpenFull, btnPause, btnPlay, btnPlayPause,
          btnPrevious, btnSeekTo, btnSubscribe, btnUnsubscribe, etSeekTo);
    }
    // The resource name has the form "package:id/entry", so a missing etSeekTo yields "Missing
    // required view with ID: <package>:id/etSeekTo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
