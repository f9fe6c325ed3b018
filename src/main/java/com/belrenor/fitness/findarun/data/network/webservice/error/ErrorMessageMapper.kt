/*
 * Turns failures into user-facing strings from resources and wraps HTTP responses in APIException;
 * timeouts, unknown hosts and failed snaps each get their own message.
 */
package com.belrenor.fitness.findarun.data.network.webservice.error

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Response

object ErrorMessageMapper {
    fun getErrorMessage(resourceProvider: ResourceProvider, error: Throwable?): String {
        // Matching is by type check only, so null or any other Throwable, APIException included,
        // gets the general error string.
        return when (error) {
            is SocketTimeoutException -> resourceProvider.getString(R.string.error_timeout)
            is UnknownHostException -> resourceProvider.getString(R.string.error_bad_connection)
            is FailedSnapToRoadException -> resourceProvider.getString(R.string.error_failed_snap_to_road)
            else -> resourceProvider.getString(R.string.error_general)
        }
    }

    fun toApiException(response: Response): APIException {
        // Every value of code(), listed or not, yields a plain APIException.
        return when (response.code()) {
            400, 429, 403, 404 -> APIException()
            else -> APIException()
        }
    }
}
