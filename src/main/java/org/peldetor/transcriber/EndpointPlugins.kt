package org.peldetor.transcriber

/**
 * Loads the optional [EndpointPlugin] by class name. When the class is absent
 * or cannot be instantiated, [plugin] resolves to null. Resolved and cached once.
 */
object EndpointPlugins {
    /**
     * Not volatile; reads rely on the volatile write to resolved below, which happens after cached
     * is assigned.
     */
    private var cached: EndpointPlugin? = null
    @Volatile private var resolved = false

    val plugin: EndpointPlugin?
        get() {
            if (!resolved) synchronized(this) {
                if (!resolved) {
                    cached = try {
                        Class.forName("org.peldetor.transcriber.EndpointPluginImpl")
                            .getDeclaredConstructor().newInstance() as EndpointPlugin
                    } catch (_: Throwable) {
                        null
                    }
                    resolved = true
                }
            }
            return cached
        }
}
