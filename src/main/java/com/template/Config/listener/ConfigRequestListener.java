package com.template.Config.listener;

import java.util.HashMap;

/**
 * Callback for the config fetch: the mapped values (null when they could not be mapped), or a
 * message on failure.
 */
public interface ConfigRequestListener {

    void onResponseOk(HashMap map);
    void onResponseKo(String msg);
}
