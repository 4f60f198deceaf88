package com.dorvinia.lizhifm.sdk.platformtools.http;

/**
 * One entry of the remote config's "urlReplace" list, as Gson reads it. Nothing reads its fields yet.
 */
public class UrlReplace {
}
