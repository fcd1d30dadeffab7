package org.peldetor.transcriber

/**
 * Loads `org.peldetor.transcriber.SherpaPluginImpl` reflectively; the plugin is null
 * when that class is missing or cannot be instantiated.
 */
object SherpaPlugins {
    val plugin: SherpaPlugin? by lazy {
        try {
            Class.forName("org.peldetor.transcriber.SherpaPluginImpl")
                .getDeclaredConstructor()
                .newInstance() as SherpaPlugin
        } catch (_: Throwable) {
            null
        }
    }
}
