/*
 * Holds typed references to the views of the dialog_dokit_voice_control layout so callers can use
 * them without repeated lookups. inflate builds the layout and passes its root to bind, which
 * finds each required button and text field by id and builds the binding only if every one is
 * present. Otherwise bind throws, naming the first missing id. The root must be a ConstraintLayout
 * because bind casts it, and every field is final, so a binding never changes after it is built.
 */
package com.zentezo.smartlife.lizhicar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zentezo.smartlife.lzbk.car.R;

public final class DialogDokitVoiceControlBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which is what the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelCollect;

  @NonNull
  public final Button btnCollect;

  @NonNull
  public final Button btnEnterLive;

  @NonNull
  public final Button btnFastForward;

  @NonNull
  public final Button btnLeaveLive;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPause;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlayCollectList;

  @NonNull
  public final Button btnPlayPause;

  @NonNull
  public final Button btnPlaySubscribeList;

  @NonNull
  public final Button btnPrevious;

  @NonNull
  public final Button btnReplay;

  @NonNull
  public final Button btnRewind;

  @NonNull
  public final Button btnSpeed;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final Button btnUnsubscribe;

  /**
   * This field and etSpeedValue are the only text inputs; every other public field is a Button.
   */
  @NonNull
  public final EditText etSecondsValue;

  @NonNull
  public final EditText etSpeedValue;

  /**
   * Private, so bind is the only way to create an instance, and it calls this constructor only
   * after every lookup returned a non-null view.
   */
  private DialogDokitVoiceControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelCollect, @NonNull Button btnCollect, @NonNull Button btnEnterLive,
      @NonNull Button btnFastForward, @NonNull Button btnLeaveLive, @NonNull Button btnNext,
      @NonNull Button btnPause, @NonNull Button btnPlay, @NonNull Button btnPlayCollectList,
      @NonNull Button btnPlayPause, @NonNull Button btnPlaySubscribeList,
      @NonNull Button btnPrevious, @NonNull Button btnReplay, @NonNull Button btnRewind,
      @NonNull Button btnSpeed, @NonNull Button btnSubscribe, @NonNull Button btnUnsubscribe,
      @NonNull EditText etSecondsValue, @NonNull EditText etSpeedValue) {
    this.rootView = rootView;
    this.btnCancelCollect = btnCancelCollect;
    this.btnCollect = btnCollect;
    this.btnEnterLive = btnEnterLive;
    this.btnFastForward = btnFastForward;
    this.btnLeaveLive = btnLeaveLive;
    this.btnNext = btnNext;
    this.btnPause = btnPause;
    this.btnPlay = btnPlay;
    this.btnPlayCollectList = btnPlayCollectList;
    this.btnPlayPause = btnPlayPause;
    this.btnPlaySubscribeList = btnPlaySubscribeList;
    this.btnPrevious = btnPrevious;
    this.btnReplay = btnReplay;
    this.btnRewind = btnRewind;
    this.btnSpeed = btnSpeed;
    this.btnSubscribe = btnSubscribe;
    this.btnUnsubscribe = btnUnsubscribe;
    this.etSecondsValue = etSecondsValue;
    this.etSpeedValue = etSpeedValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static DialogDokitVoiceControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from the
    // parent, and it returns the layout root itself rather than the parent. Attaching is then done
    // by hand on the next lines.
    View root = inflater.inflate(R.layout.dialog_dokit_voice_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both entry points end in bind, so inflated and already existing views are checked the same
    // way.
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants. A view that has the right id but the wrong
   * class fails the cast with ClassCastException, not with the missing-id message.
   */
  @NonNull
  public static DialogDokitVoiceControlBinding bind(@NonNull View rootView) {
    // Always holds the id most recently looked up, so after a miss the code below the block can
    // name it.
    int id;
    // Each null lookup breaks out of this labeled block and skips the constructor call. Control
    // reaches the lines after the block only on a miss, because success returns from inside it.
    missingId: {
      // Lookups run in this fixed order. If btnCancelCollect and btnNext are both absent, the
      // error names btnCancelCollect.
      id = R.id.btnCancelCollect;
      Button btnCancelCollect = (Button) rootView.findViewById(id);
      if (btnCancelCollect == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      Button btnCollect = (Button) rootView.findViewById(id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btnEnterLive;
      Button btnEnterLive = (Button) rootView.findViewById(id);
      if (btnEnterLive == null) {
        break missingId;
      }

      id = R.id.btnFastForward;
      Button btnFastForward = (Button) rootView.findViewById(id);
      if (btnFastForward == null) {
        break missingId;
      }

      id = R.id.btnLeaveLive;
      Button btnLeaveLive = (Button) rootView.findViewById(id);
      if (btnLeaveLive == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = (Button) rootView.findViewById(id);
      if (btnNext == null) {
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

      id = R.id.btnPlayCollectList;
      Button btnPlayCollectList = (Button) rootView.findViewById(id);
      if (btnPlayCollectList == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      Button btnPlayPause = (Button) rootView.findViewById(id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPlaySubscribeList;
      Button btnPlaySubscribeList = (Button) rootView.findViewById(id);
      if (btnPlaySubscribeList == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      Button btnPrevious = (Button) rootView.findViewById(id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btnReplay;
      Button btnReplay = (Button) rootView.findViewById(id);
      if (btnReplay == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      Button btnRewind = (Button) rootView.findViewById(id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      Button btnSpeed = (Button) rootView.findViewById(id);
      if (btnSpeed == null) {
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

      id = R.id.etSecondsValue;
      EditText etSecondsValue = (EditText) rootView.findViewById(id);
      if (etSecondsValue == null) {
        break missingId;
      }

      id = R.id.etSpeedValue;
      EditText etSpeedValue = (EditText) rootView.findViewById(id);
      if (etSpeedValue == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogDokitVoiceControlBinding((ConstraintLayout) rootView, btnCancelCollect,
          btnCollect, btnEnterLive, btnFastForward, btnLeaveLive, btnNext, btnPause, btnPlay,
          btnPlayCollectList, btnPlayPause, btnPlaySubscribeList, btnPrevious, btnReplay, btnRewind,
          btnSpeed, btnSubscribe, btnUnsubscribe, etSecondsValue, etSpeedValue);
    }
    // getResourceName gives the "package:type/entry" form. A missing btnNext, for example,
    // produces "Missing required view with ID: <package>:id/btnNext".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
