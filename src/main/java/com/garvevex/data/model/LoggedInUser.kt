package com.garvevex.data.model

/**
 * Data class that captures user information for logged in users retrieved from LoginDataSource.
 */
data class LoggedInUser(
    val userId: String,
    val displayName: String
)
