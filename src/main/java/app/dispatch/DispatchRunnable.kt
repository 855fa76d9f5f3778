package app.dispatch

// BaseContactsHandler posts DataLoadAction opcode 9 under this name.
typealias DispatchRunnable = DataLoadAction
