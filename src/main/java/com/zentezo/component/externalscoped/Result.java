package com.zentezo.component.externalscoped;

/**
 * Base of all IFile results; each subclass fixes T to its payload type.
 */
public class Result<T> {
}
