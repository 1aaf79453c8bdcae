// Stands in for the host app's store API: the answer of a pay provider.
package com.xiaomi.miot.store.api;

import java.util.Map;

public interface ICallback {
    /** The provider's result fields, e.g. a status code under the provider's own key. */
    void callback(Map map);
}
