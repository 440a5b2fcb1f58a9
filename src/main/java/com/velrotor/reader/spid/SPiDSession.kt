/*
 * Turns the account SDK's callback-based session resume into a suspend function. The coroutine
 * waits until onSuccess or onError is called, then returns the user or throws.
 */
package com.velrotor.reader.spid

import android.content.Context
import com.oblera.account.engine.integration.ResultCallback
import com.oblera.account.model.error.ClientError
import com.oblera.account.session.User
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Resumes the SDK session of a user id; an SDK error is thrown as an Exception.
 */
suspend fun resumeSPiDSession(context: Context, userId: String): User = suspendCoroutine { continuation ->
    User.resumeSession(context, userId, object : ResultCallback<User> {
        override fun onError(error: ClientError) {
            // The error is flattened to its string form, so callers catch a plain Exception and
            // cannot see the ClientError type.
            continuation.resumeWithException(Exception(error.toString()))
        }

        override fun onSuccess(result: User) {
            continuation.resume(result)
        }
    })
}
