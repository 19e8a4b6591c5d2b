/*
 * Thrown while authorization data hasn't arrived, and its message invites a later retry.
 */
package ru.jalnotro.sdk.exception

class AuthorizationNotReceivedException : Exception("Information about authorisation is not received yet. Please try again later!")
