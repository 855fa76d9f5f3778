package com.google.firebase.datastorage

// Synthetic class
