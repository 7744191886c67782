/*
 * Credentials lookup result: success may carry null; failure, an optional message.
 */
package com.ixlevio.sdk.acounts

interface IxlevioCredentialsReceiveCallback {
    fun success(creds: IxlevioCredentials?)

    fun failure(message: String?)
}
