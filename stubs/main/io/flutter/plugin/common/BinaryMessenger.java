// Stand-in for Flutter's embedding (not served): BinaryMessenger, carrying decoded MethodCalls instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the handler for calls on this channel name. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call from the Dart side to the channel's handler; its answer goes to reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
