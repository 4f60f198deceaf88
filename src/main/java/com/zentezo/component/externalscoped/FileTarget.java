package com.zentezo.component.externalscoped;

/**
 * Base operand type; IFile methods accept any subclass through their type bound.
 */
public class FileTarget {
}
