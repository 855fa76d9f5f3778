/*
 * Holds a mutable count of pending frames, starting at zero.
 */
package frames

class FrameCounter {
    var pendingFrames = 0
}
