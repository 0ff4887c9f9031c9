/*
 * Empty class declaring no members, fields or behavior at all.
 */
package com.solriren.fdlibrary

class ResultExternalSyntheticBackport0
