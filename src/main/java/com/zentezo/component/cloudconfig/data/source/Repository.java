package com.zentezo.component.cloudconfig.data.source;

import com.zentezo.component.cloudconfig.data.Configuration;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class Repository {

    public final void fetchConfigurations(String appId, String appVersion, String languageCode, String countryCode, String countryName, Function2<? super Map<String, Configuration>, ? super Boolean, Unit> callback) {
        throw null;
    }

    public final void reset() {
        throw null;
    }
}
