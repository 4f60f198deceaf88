/*
 * Returns the first type argument of an object's direct generic superclass as a Class.
 */
package com.zentezo.smartlife.lizhicar.utils

import java.lang.reflect.ParameterizedType

object Clazz {
    @Suppress("UNCHECKED_CAST")
    fun <T> getClass(t: Any): Class<T> {
        return (t.javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[0] as Class<T>
    }
}
