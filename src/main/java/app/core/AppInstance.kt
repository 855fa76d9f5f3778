package app.core

/** The app's Firebase identity: its app id ("1:<project number>:android:<hash>") and sender id. */
class AppInstance(val applicationId: String, val gcmSenderId: String?)
