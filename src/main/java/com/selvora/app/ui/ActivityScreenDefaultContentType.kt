/*
 * Content-type lambda that maps every item to null.
 */
package com.selvora.app.ui

object ActivityScreenDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
      return null
    }
}
