package org.peldetor.transcriber

/** Result of the self-test: a message plus whether it failed. */
data class SelfTestResult(val message: String, val failed: Boolean)
