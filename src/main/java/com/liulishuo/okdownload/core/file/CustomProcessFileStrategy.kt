package com.liulishuo.okdownload.core.file

/**
 * The app's file strategy for OkDownload, set on the singleton by BaseApplication. It keeps
 * OkDownload's own handling of output streams, pre-allocation and file locks; override here to
 * change them for every download.
 */
open class CustomProcessFileStrategy : ProcessFileStrategy()
