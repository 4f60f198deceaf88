package com.dorvinia.lizhifm.sdk.platformtools.db.util;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * RxJava ObservableOnSubscribe whose subscribe method leaves the given emitter untouched.
 */
final class RxDbSecondSubscribe
  implements ObservableOnSubscribe
{
  public void subscribe(ObservableEmitter emitter) throws Exception
  {
  }
}
