package app.registry

/** A typed key built from a class. */
class RegistryKey<T> private constructor(val type: Class<T>) {
    companion object {
        @JvmStatic
        fun <T> of(type: Class<T>): RegistryKey<T> = RegistryKey(type)
    }
}

/** A container giving every registered component for a key. */
interface Registrar {
    fun <T> getAll(key: RegistryKey<T>): Set<T>
}

interface RegistrarFactory {
    fun create(registrar: Registrar): Any?
}
