// Compile-time stand-in for Firebase messaging, which the served Firebase versions lack and whose
// push service can't be had here: keeps the topics subscribed to.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

}
