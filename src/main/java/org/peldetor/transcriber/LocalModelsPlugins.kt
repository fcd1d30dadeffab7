package org.peldetor.transcriber

/**
 * Loads `org.peldetor.transcriber.LocalModelsPluginImpl` reflectively; the plugin is null
 * when that class is missing or cannot be instantiated.
 */
object LocalModelsPlugins {
    /**
     * Evaluated once, so a null result is cached and the lookup is never retried.
     */
    val plugin: LocalModelsPlugin? by lazy {
        try {
            // Catching Throwable covers a missing class, linkage errors and a failed cast alike.
            Class.forName("org.peldetor.transcriber.LocalModelsPluginImpl")
                .getDeclaredConstructor()
                .newInstance() as LocalModelsPlugin
        } catch (_: Throwable) {
            null
        }
    }
}
