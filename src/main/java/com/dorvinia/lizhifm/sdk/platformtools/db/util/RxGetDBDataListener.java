/*
 * Generic callback: getData supplies a T, onSucceed receives a T, and onFail takes nothing.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db.util;

public abstract interface RxGetDBDataListener<T>
{
  public abstract T getData();

  public abstract void onFail();

  public abstract void onSucceed(T paramT);
}
