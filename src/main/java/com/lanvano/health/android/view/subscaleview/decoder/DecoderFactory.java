package com.lanvano.health.android.view.subscaleview.decoder;

/**
 * Factory for decoder instances.
 */
public interface DecoderFactory<T> {

    /**
     * Make a new instance of the decoder class.
     *
     * @return a new instance of your decoder.
     * @throws IllegalAccessException if decoder cannot be accessed.
     * @throws InstantiationException if decoder cannot be instantiated.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
