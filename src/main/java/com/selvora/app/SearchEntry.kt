/*
 * One recorded search term, with a nullable found item and confirmation flag.
 */
package com.selvora.app

data class SearchEntry(
    val id: Int,
    val term: String,
    val daysAgo: Int,
    val foundItemId: Int?,
    val confirmedFound: Boolean?
)
