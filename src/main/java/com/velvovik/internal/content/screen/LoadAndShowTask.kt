package com.velvovik.internal.content.screen

import com.velvovik.internal.mediation.MainAdAdapterHolder

/**
 * Show asked while the main adapter still loads: once the holder's load ends, the best ad of its
 * units is picked off the main thread and shown (ScreenAdSelectTask).
 */
internal class LoadAndShowTask(
    private val holder: MainAdAdapterHolder,
    private val host: ScreenAdBase
) : Runnable {

    override fun run() {
        holder.whenIdle { ScreenAdSelectTask(holder, host).execute() }
    }
}
