/*
 * Array and list helpers. A varargs Object[] is reused as is, and any other array is copied into a
 * new Object[]. listOf wraps one element in an immutable singleton list.
 */
@file:JvmName("ArrayHelpers")

package runtime.collections

import java.util.Arrays
import java.util.Collections

fun <T> Array<T>.copyToArrayOfAny(isVarargs: Boolean): Array<out Any?> =
    if (isVarargs && this.javaClass == Array<Any?>::class.java)
        this as Array<Any?>
    else
        @Suppress("UNCHECKED_CAST")
        Arrays.copyOf(this, size, Array<Any?>::class.java) as Array<Any?>

fun <T> listOf(element: T): List<T> = Collections.singletonList(element)
