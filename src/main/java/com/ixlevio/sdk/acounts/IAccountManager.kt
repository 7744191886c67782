package com.ixlevio.sdk.acounts

/**
 * The account store other SDK parts use through IxlevioAccountManager.shared().
 */
interface IAccountManager {
    fun get(): IxlevioCredentials?

    fun upsert(creds: IxlevioCredentials)

    fun delete()

    fun clientId(): String
}
