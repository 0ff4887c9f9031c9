/*
 * Immutable code, message and timestamp triple, compared and copied by value.
 */
package com.solriren.fdlibrary

data class Result(
    val code: Int,
    val msg: String,
    val timestamp: Long
)
