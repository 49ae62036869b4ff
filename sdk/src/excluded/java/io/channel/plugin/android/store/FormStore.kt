package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.KeyMapState

/**
 * A Store to remember form values.
 */
internal class FormStore : Store() {

    /**
     * Cached form values, keyed by a String key.
     * Value: Map(key: Int, value: entered value)
     */
    val cachedFormValuesState = KeyMapState<String, Map<Int, Any>>()

    companion object {
        // @JvmStatic lets Java callers write FormStore.get() directly, without going through
        // Companion.
        @JvmStatic
        fun get(): FormStore = getInstance(FormStore::class.java)
    }

    /**
     * Drops every cached form value under all keys.
     */
    override fun reset() {
        cachedFormValuesState.reset()
    }

}
