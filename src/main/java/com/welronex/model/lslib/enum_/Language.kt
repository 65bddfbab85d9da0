package com.welronex.model.lslib.enum_

/**
 * 语言工具
 */
enum class Language {
    Uighur,// 维吾尔语
    /**
     * ConfigSelf differs from System: it follows the app's own setting.
     */
    ConfigSelf,// 跟随配置自动确定
    System,// 跟随系统
}
