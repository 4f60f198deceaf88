/*
 * Abstract base, generic over two type parameters. DbStorageBase creates an anonymous subclass of
 * it with StorageColumnListener and String.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ListenerRegistry<N, M> {

    public ListenerRegistry() {
        new Hashtable<>();
        new CopyOnWriteArraySet<>();
    }
}
