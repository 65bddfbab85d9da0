/*
 * Gives subclasses a toString built by reflection, in the form Name{a=1,b=x}, from the fields
 * declared on the runtime class.
 */
package com.welronex.model.lslib.base

/**
 * 通用实体类
 */
open class BaseModel {
    override fun toString(): String {
        val c: Class<*> = javaClass
        //获取所有Field
        val declaredFields = c.declaredFields
        //写入 类名
        val sb = StringBuilder(c.simpleName).append("{")
        for (field in declaredFields) {
            try {
                field.isAccessible = true
                //写入 字段名字
                val name = field.name
                //写入 字段值
                sb.append(name).append("=").append(field[this]).append(",")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        // Drops the last character, which is the trailing comma when a field was written;
        // inherited fields are never listed.
        sb.deleteRange(sb.length - 1, sb.length)
        return sb.toString() + "}"
    }
}
