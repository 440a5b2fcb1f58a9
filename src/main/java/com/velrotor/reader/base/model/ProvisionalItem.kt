package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * What the user was about to open when sign-in was asked for.
 */
data class ProvisionalItem(val customer: String?, val catalog: String?) : Serializable
