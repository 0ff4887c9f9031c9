/*
 * Immutable response pairing an access token with verification info and a Result.
 */
package com.solriren.fdlibrary

data class GenerateAccessTokenResp(
    val accessToken: String,
    val parameterVerifyInfo: ParameterVerifyInfo,
    val result: Result
)
