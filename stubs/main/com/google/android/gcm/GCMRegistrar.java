/*
 * Stand-in for the GCM client library's registrar (the push service itself is not rebuilt).
 * register() hands the app's push service a REGISTRATION intent with a new registration id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", senderIds[0] + ":" + UUID.randomUUID());
        context.startService(intent);
    }
}
