package com.velvovik.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object CASUtilities {

    /**
     * True when this process is the app's main process, whose name is the package name. A process
     * whose name cannot be read counts as the main one.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val pid = Process.myPid()
            manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }
        return processName.isNullOrEmpty() || processName == context.packageName
    }
}
