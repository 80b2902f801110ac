/*
 * Supplies the c_2 settings to the billing library. a() returns the platform-default-charset bytes
 * of one fixed string, b() returns another fixed string, and neither reads the activity field.
 */
package ru.pelberia.wififilesender;

import net.robotmedia.billing.c_2;

class BillingConfig implements c_2 {
    final MainActivity activity;

    BillingConfig(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public byte[] a() {
        return "YOUR_OBFUSCATION_SALT".getBytes();
    }

    @Override
    public String b() {
        String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        return publicKey;
    }
}
