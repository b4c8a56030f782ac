package com.sellarel.mcloud.data.bean;

/**
 * Someone a chat session can be held with (a contact, a subscribed service). The interlocutor ids
 * are comma-separated number lists that IChatUtil splits: the local one names the local records,
 * the server one the ids the message requests carry.
 */
public interface IChat {

	String getIChatInterlocutorId();

	String getIChatInterlocutorIdServer();

	String getIChatDisplayName();

	String getIChatHeadPortrait();
}
