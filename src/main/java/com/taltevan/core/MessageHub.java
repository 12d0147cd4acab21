package com.taltevan.core;

/**
 * Service-side name of the process message handler.
 */
public class MessageHub {

    public abstract static class MessageHandler extends MessageHandlers.MessageHandler {
    }
}
