/*
 * Empty marker interface implemented by the reply adapter.
 */
package com.module.circle.reply.adapter;

public interface IReplyAdapter {
}
