/*
 * Reports a failed payment by showing a short toast asking the user to check the network setup,
 * then calling SDKControler.buyFailed.
 */
package com.SyriTo;

import android.app.Activity;
import android.widget.Toast;

class PayFailedRunnable implements Runnable {
    final PayCallback callback;
    private final Activity context;

    PayFailedRunnable(PayCallback callback, Activity context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(this.context, "支付失败，请检查网络配置！", Toast.LENGTH_SHORT).show();
        SDKControler.buyFailed();
    }
}
