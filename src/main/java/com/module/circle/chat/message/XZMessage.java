/*
 * Empty generic marker interface; CircleChatTextMessage implements it with itself.
 */
package com.module.circle.chat.message;

public interface XZMessage<T> {

}
