/*
 * Mutable holder of four nullable strings, all null until assigned.
 */
package com.solriren.fdlibrary

class GenerateAccessTokenReq {
    var businessId: String? = null
    var pin: String? = null
    var appName: String? = null
    var appAuthorityKey: String? = null
}
