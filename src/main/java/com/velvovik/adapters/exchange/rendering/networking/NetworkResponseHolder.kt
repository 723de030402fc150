/*
 * Pairs an HTTP status code with the response body text.
 */
package com.velvovik.adapters.exchange.rendering.networking

object NetworkResponseHolder {

    class NetworkResponse(val statusCode: Int, val body: String)
}
