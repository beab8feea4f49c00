/*
 * A lazy value that runs its initializer at most once, using double-checked locking. The volatile
 * _value lets later reads skip the lock entirely. The suppressions give access to the internal
 * UNINITIALIZED_VALUE sentinel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package runtime

import java.io.Serializable

import kotlin.Lazy
import kotlin.UNINITIALIZED_VALUE

class SynchronizedLazy<T>(initializer: () -> T, lock: Any? = null) :
    Lazy<T>, Serializable {

    @JvmField
    var initializer: (() -> T)? = initializer

    @Volatile
    @JvmField
    var _value: Any? = UNINITIALIZED_VALUE

    // Falls back to this instance when no lock is given
    @JvmField
    val lock: Any = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            // This fast path takes no lock; volatile keeps a value written by another thread
            // visible here.
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return kotlin.synchronized(lock) {
                val _v2 = _value
                // Checks again under the lock, because another thread may have finished
                // initializing between the first check and taking the lock.
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer after storing the value frees whatever it captured;
                    // the initializer is never called again.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
