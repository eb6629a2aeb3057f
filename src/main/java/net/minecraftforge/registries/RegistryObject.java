package net.minecraftforge.registries;

public class RegistryObject<T> {
    /**
     * Null until DeferredRegister runs the entry and binds the registered value.
     */
    private T value;

    void bind(T value) {
        this.value = value;
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry object not registered yet");
        }
        return value;
    }
}
