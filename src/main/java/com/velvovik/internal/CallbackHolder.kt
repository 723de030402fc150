package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * Holds a callback weakly, so the holder never keeps the callback alive.
 */
class CallbackHolder<T>(@JvmField var reference: WeakReference<T>?)
