package com.jalnorix.tech.websockets;

/**
 * WebSocket instance callbacks.
 */
public interface WebSocketListener {
  /**
   * Fired when the WebSocket connects (after the handshake has been
   * completed).
   */
  void onConnect();

  /**
   * Fired when a text message is received.
   * @param message
   */
  void onTextMessage(String message);

  /**
   * Fired when a binary message is received.
   * @param data
   */
  void onBinaryMessage(byte[] data);

  /**
   * Fired when a PONG response to a PING request is received.
   */
  void onPong();

  /**
   * Fired when the WebSocket closes.
   * @param code
   * @param reason
   */
  void onClose(int code, String reason);

  /**
   * Fired when an unrecoverable error occurs.
   * @param type
   * @param status
   * @param phrase
   * @param reason
   */
  void onError(int type, String status, String phrase, String reason);
}
