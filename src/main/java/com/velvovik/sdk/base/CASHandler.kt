package com.velvovik.sdk.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.util.concurrent.Executors

/**
 * The SDK's threads: main posts to the main thread, post to one background thread, postIO to a
 * pool for blocking work. The delayed forms return a CASJob that cancels the run. A CASJob posted
 * with a delay is posted itself; any other runnable is wrapped in one.
 *
 * A job runs again after the same delay for as long as it reports isJobActive() once it has run
 * (RefreshJob ticks each second this way). jobHandler is cleared before each run, so a one-shot job
 * whose isJobActive() is `jobHandler != null` runs once.
 */
object CASHandler {

    private val mainHandler = JobHandler(Looper.getMainLooper())

    private val backgroundHandler: JobHandler by lazy {
        val thread = HandlerThread("CAS.AI")
        thread.isDaemon = true
        thread.start()
        JobHandler(thread.looper)
    }

    private val ioExecutor = Executors.newCachedThreadPool { task ->
        Thread(task, "CAS.AI IO").apply { isDaemon = true }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun main(action: Runnable) {
        mainHandler.post(action)
    }

    @JvmStatic
    fun main(delay: Int, action: Runnable): CASJob = mainHandler.schedule(delay, action)

    @JvmStatic
    fun post(action: Runnable) {
        backgroundHandler.post(action)
    }

    @JvmStatic
    fun post(delay: Int, action: Runnable): CASJob = backgroundHandler.schedule(delay, action)

    @JvmStatic
    fun postIO(action: Runnable) {
        ioExecutor.execute(action)
    }

    private class JobHandler(looper: Looper) : Handler(looper) {

        fun schedule(delay: Int, action: Runnable): CASJob {
            val job = action as? CASJob ?: DelayedJob(action)
            job.jobHandler = this
            sendJob(job, delay)
            return job
        }

        private fun sendJob(job: CASJob, delay: Int) {
            val message = Message.obtain(this, job)
            message.what = JOB
            message.arg1 = delay
            sendMessageDelayed(message, delay.toLong())
        }

        override fun dispatchMessage(msg: Message) {
            val job = msg.callback as? CASJob
            if (msg.what != JOB || job == null) {
                super.dispatchMessage(msg)
                return
            }
            val delay = msg.arg1
            if (job.jobHandler === this) job.jobHandler = null
            job.run()
            // Rescheduled unless the job posted itself again or has ended.
            if (job.jobHandler == null && job.isJobActive()) {
                job.jobHandler = this
                sendJob(job, delay)
            }
        }
    }

    /**
     * Wraps a plain runnable posted with a delay. It runs once unless cancelled first.
     */
    private class DelayedJob(private val action: Runnable) : CASJob {
        @Volatile
        override var jobHandler: Handler? = null

        override fun run() {
            action.run()
        }

        override fun isJobActive(): Boolean = jobHandler != null

        override fun cancelJob() {
            jobHandler?.removeCallbacks(this)
            jobHandler = null
        }
    }

    private const val JOB = 0x0CA5
}
