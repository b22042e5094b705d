// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (the push service), written from the app's calls. It
// sends nothing anywhere: register makes a registration id locally, and getMessageType reads the type of a push
// delivered to the app (the "message_type" extra, a regular message when it is absent).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Declares IOException like the real call (no service reachable); this stand-in has no service to fail. */
    public String register(String... senderIds) throws IOException {
        return String.join(",", senderIds) + ":" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
