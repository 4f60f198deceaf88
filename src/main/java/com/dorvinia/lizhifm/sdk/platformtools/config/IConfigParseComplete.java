/*
 * The callback takes no arguments, so the implementer gets no parsed values through it.
 */
package com.dorvinia.lizhifm.sdk.platformtools.config;

/**
 * Told each time the stored remote config has been parsed.
 */
public interface IConfigParseComplete {
    void onAppConfigParse();
}
