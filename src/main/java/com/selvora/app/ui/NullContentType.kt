/*
 * Maps any content to a null content type, ignoring the argument.
 */
package com.selvora.app.ui

fun NullContentType(content: Any?): Nothing? = null
