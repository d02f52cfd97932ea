package com.garvevex.data

/**
 * A generic class that holds either a value or an exception.
 */
sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    /**
     * Because Error is Result<Nothing>, covariance lets it stand in for any Result<T>.
     */
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        /**
         * The sealed hierarchy makes this when exhaustive, so no else branch is needed.
         */
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
