/*
 * Couples a message notice with forum chat contents in one entity. Both start as new instances, so
 * the getters return non-null until a setter stores null.
 */
package com.welvezo.cvp.message;

import com.welvezo.cvp.entity.AbstractEntity;
import com.welvezo.cvp.entity.ForumChatsContents;

public class MessageChatsNotice extends AbstractEntity{
	MessageNotice messageNotice=new MessageNotice();
	
	ForumChatsContents chatsContents=new ForumChatsContents();

	@Override
	public String toString() {
		// Also appends the class, the hash code and the superclass toString.
		return "MessageChatsNotice [messageNotice=" + messageNotice + ", chatsContents="
				+ chatsContents + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}
	public MessageNotice getMessageNotice() {
		return messageNotice;
	}

	public void setMessageNotice(MessageNotice messageNotice) {
		this.messageNotice = messageNotice;
	}

	public ForumChatsContents getChatsContents() {
		return chatsContents;
	}

	public void setChatsContents(ForumChatsContents chatsContents) {
		this.chatsContents = chatsContents;
	}
	
}
