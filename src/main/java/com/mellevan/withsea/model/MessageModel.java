package com.mellevan.withsea.model;

/**
 * Common base of the message models (WithTalkModel, WithPOPModel).
 */
public abstract class MessageModel {
}
