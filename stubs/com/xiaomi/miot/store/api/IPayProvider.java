// Stands in for the host app's store API: a payment provider (billing) the host offers.
package com.xiaomi.miot.store.api;

import android.app.Activity;
import android.content.Intent;

public interface IPayProvider {
    /** The pay key this provider serves, e.g. "wxpay". */
    String name();

    /** Pays with the server's pay JSON; the result comes back through callback. */
    void pay(Activity activity, String payInfo, ICallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
