/*
 * Error category passed to LoginListener.onError alongside the failed result.
 */
package login

enum class LoginType {
    API, OAUTH, OTHER
}
