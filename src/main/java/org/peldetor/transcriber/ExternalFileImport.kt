/*
 * Decides whether an incoming URI names an importable media file: only the content scheme passes,
 * and the MIME type is judged after parameters and case are stripped.
 */
package org.peldetor.transcriber

/**
 * Does this URI scheme and MIME type look like an audio/video file that can be imported?
 *
 * @param scheme the URI's scheme (`"content"`, `"file"`, `"http"`, ...), or null.
 * @param type the MIME type, e.g. `"audio/ogg"`, `"video/mp4"`, or null.
 */
fun supportsExternalFile(scheme: String?, type: String?): Boolean =
    scheme == "content" && type != null && run {
        // "Audio/OGG; codecs=opus" normalizes to "audio/ogg"; the length check below rejects a
        // bare "audio/" or "video/" with no subtype.
        val normalized = type.substringBefore(';').trim().lowercase()
        // application/ogg is accepted besides any non-empty audio/ or video/ subtype.
        normalized == "application/ogg" || (normalized.startsWith("audio/") && normalized.length > 6) ||
                (normalized.startsWith("video/") && normalized.length > 6)
    }
