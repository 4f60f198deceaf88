/*
 * Table contract: a name, a string array from onCreate, and an onUpdate hook given a DbStorage and
 * two ints.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

public abstract interface BuildTable
{
  public abstract String getName();

  public abstract String[] onCreate();

  public abstract void onUpdate(DbStorage paramDbStorage, int paramInt1, int paramInt2);
}
