/*
 * Empty message type that implements XZMessage, parameterized with itself.
 */
package com.module.circle.chat.message;

public class CircleChatTextMessage implements XZMessage<CircleChatTextMessage> {


}
