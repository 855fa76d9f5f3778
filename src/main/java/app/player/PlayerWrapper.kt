package app.player

/** Player handle passed to player listeners. */
class PlayerWrapper
