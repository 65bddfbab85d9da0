/*
 * Runs one file download at a time through OkDownload, shared app-wide as a lazily built
 * singleton. initDownLoad must run first: it stores the url, folder, file name and three optional
 * callbacks, builds the task, and at once reports success if the file is already complete, or
 * reports saved progress if some is stored. startDownload then enqueues the task with a listener
 * that forwards progress and maps each end cause to the success or failure callback. When a run
 * ends for any cause except SAME_TASK_BUSY, the stored fields and callbacks are cleared, so each
 * download needs a fresh initDownLoad.
 */
package com.welronex.model.lslib.helper

import com.welronex.model.lslib.extension.getFileMd5Name
import com.blankj.utilcode.util.LogUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import java.io.File

/**
 *  down 管理
 */
class DownLoadHelper private constructor() {

    /**
     * Simple class name, used as the log tag for progress and error logs.
     */
    private var TAG = javaClass.simpleName

    companion object {
        /**
         * SYNCHRONIZED lazy means that threads racing on first access still share one helper and
         * one set of fields.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownLoadHelper() }
    }

    private var mUrl: String? = null
    private var mPath: String? = null
    private var mFileName: String? = null

    //文件的下载进度监听
    private var mProgressListener: ((currentLength: Long, totalLength: Long) -> Unit)? = null

    //文件下载成功 监听
    private var mSuccessListener: ((fileAddress: String, fileNetWorkAddress: String) -> Unit)? = null

    //文件下载失败 监听
    private var mFailureListener: ((path: String, url: String, downloadState: DownloadState) -> Unit)? = null

    /**
     * Holds the task from the last initDownLoad; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var task: DownloadTask

    fun startDownload() {
        // A task the library already marks as completed is not enqueued again; initDownLoad has
        // already fired the success callback for it.
        if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
            return
        }
        // These fields are null after a finished run, so a second call without a new initDownLoad
        // does nothing.
        if (mUrl.isNullOrEmpty() || mPath.isNullOrEmpty() || mFileName.isNullOrEmpty()) {
            return
        }
        // Total size captured by the listener below; it stays 0 until infoReady supplies the
        // length.
        var totalLength = 0L
        task.enqueue(object : DownloadListener4WithSpeed() {
            override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
                totalLength = info.totalLength
            }

            override fun taskStart(task: DownloadTask) {
            }

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
            }

            override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                // Logs offset and total joined by pluses, such as 400+++++++++1000.
                LogUtils.aTag(TAG, "$currentOffset+++++++++$totalLength")
                mProgressListener?.invoke(currentOffset, totalLength)
            }

            override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
                when (cause) {
                    // The path and url are read from the fields when the run ends, so they reflect
                    // the last initDownLoad call.
                    EndCause.COMPLETED -> mSuccessListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!)
                    EndCause.CANCELED -> mFailureListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!, DownloadState.CANCELED)
                    EndCause.ERROR -> mFailureListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!, DownloadState.ERROR)
                    EndCause.SAME_TASK_BUSY -> mFailureListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!, DownloadState.SAME_TASK_BUSY)
                    EndCause.PRE_ALLOCATE_FAILED -> mFailureListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!, DownloadState.PRE_ALLOCATE_FAILED)
                    EndCause.FILE_BUSY -> mFailureListener?.invoke("$mPath${File.separator}$mFileName", mUrl!!, DownloadState.FILE_BUSY)
                }
                // Prints the underlying exception, if any, after the callbacks have run.
                realCause?.printStackTrace()
                // Clearing the fields and callbacks makes the next startDownload a no-op until
                // initDownLoad is called again. A busy end leaves them to the run still going.
                if (cause != EndCause.SAME_TASK_BUSY) {
                    mUrl = null
                    mPath = null
                    mFileName = null
                    mProgressListener = null
                    mSuccessListener = null
                    mFailureListener = null
                }
            }
        })
    }

    /**
     * Requires an earlier initDownLoad, because task is lateinit.
     */
    fun cancelDownLoad() {
        task.cancel()
    }

    /**
     * States handed to the failure callback, each matching the EndCause of the same name.
     */
    enum class DownloadState {
        COMPLETED, //结束
        ERROR,
        CANCELED,//主动取消
        FILE_BUSY,
        SAME_TASK_BUSY,/*当前任务正在执行，通过任务 task（url && path） 相同任务下如果有其它任务正在执行返回这个错误*/
        PRE_ALLOCATE_FAILED
    }

    /**
     * @param url 为空将返回
     * @param path 为空则返回
     * @param fileName 为空则返回
     *
     */
    fun initDownLoad(url: String, path: String, fileName: String = url.getFileMd5Name(),
                     progressListener: ((currentLength: Long, totalLength: Long) -> Unit)? = null,
                     successListener: ((fileAddress: String, fileNetWorkAddress: String) -> Unit)? = null,
                     failureListener: ((path: String, url: String, downloadState: DownloadState) -> Unit)? = null) {
        // An empty argument leaves all earlier fields and the earlier task untouched. When
        // fileName is not passed, it comes from url.getFileMd5Name().
        if (url.isEmpty() || path.isEmpty() || fileName.isEmpty()) {
            LogUtils.eTag(TAG, "请确定 url? path? fileName? 不为空")
            return
        }
        mUrl = url
        // Drops one trailing separator so the reported path has no doubled slash: "/sdcard/dl/"
        // becomes "/sdcard/dl", and the file is reported as "/sdcard/dl/a.apk".
        mPath = if (path.endsWith(File.separator)) path.substring(0, path.length - 1) else path
        mFileName = fileName
        mProgressListener = progressListener
        mSuccessListener = successListener
        mFailureListener = failureListener
        // Progress is reported at most every 30 ms. Callbacks are posted to the UI thread, so
        // listeners may touch views.
        val task = DownloadTask.Builder(url, File(path))
                .setFilename(fileName)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(30)
                .setAutoCallbackToUIThread(true)
                // do re-download even if the task has already been completed in the past.
                .setPassIfAlreadyCompleted(false)
                .build()
        this.task = task
        if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
            // Fires success during init for a finished file; this happens only if successListener
            // was passed.
            mSuccessListener?.invoke("$mPath${File.separator}$fileName", url)
        }
        // If stored breakpoint info exists, the caller at once sees the saved progress, for
        // example 400 of 1000, before any download starts.
        StatusUtil.getCurrentInfo(this.task)?.apply {
            mProgressListener?.invoke(totalOffset, totalLength)
        }
    }
}
