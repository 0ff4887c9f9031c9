/*
 * Empty class with no state, used as a response field type.
 */
package com.solriren.fdlibrary

class ParameterVerifyInfo
