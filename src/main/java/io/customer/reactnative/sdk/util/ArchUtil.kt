/*
 * Logs an error naming the given method as one that is not needed under the New Architecture.
 */
package io.customer.reactnative.sdk.util

import io.customer.sdk.core.di.SDKComponent

internal fun onlyForLegacyArch(methodName: String) {
    val message =
        "'$methodName' is not required in the New Architecture and should not be called."
    SDKComponent.logger.error(message)
}
