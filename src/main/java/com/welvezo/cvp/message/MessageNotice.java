/*
 * Entity pairing a MessageBase header with a MessageDat body; both are null until set, and
 * toString prints them.
 */
package com.welvezo.cvp.message;

import com.welvezo.cvp.entity.AbstractEntity;

public class MessageNotice extends AbstractEntity
{

		private MessageBase base;

		private MessageDat dat;
		

		@Override
		public String toString() 
		{
			return "MessageNotice [base=" + base + ", dat=" + dat + "]";
		}

		public MessageDat getDat()
		{
			return dat;
		}

		public void setDat(MessageDat dat)
		{
			this.dat = dat;
		}

		public MessageBase getBase()
		{
			return base;
		}

		public void setBase(MessageBase base)
		{
			this.base = base;
		}

		
}
