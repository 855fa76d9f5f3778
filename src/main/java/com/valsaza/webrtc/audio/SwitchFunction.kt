package com.valsaza.webrtc.audio

// Synthetic class
