/*
 * Mutable holder for language, country and extra strings, each defaulting to empty.
 */
package com.welronex.model.lslib.model

data class LocalModel(var language: String="",var country: String="",var extra: String="")
