package app.messaging

/** The token a deletion is for. */
class TokenRequest(val token: String?)
