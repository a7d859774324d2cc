package com.template.Listeners;

/**
 * Callback for a request that sends something: a message either way.
 */
public interface OnPostRequestListener {

    void onResponseOk(String msj);
    void onResponseKo(String errorMsj);
}
