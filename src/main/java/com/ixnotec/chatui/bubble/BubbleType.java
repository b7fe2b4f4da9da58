/*
 * Kinds of chat bubble, each with an integer code from 1 to 6, mapped back through a table built
 * once when the enum loads.
 */
package com.ixnotec.chatui.bubble;

import java.util.HashMap;
import java.util.Map;

public enum BubbleType
{
	AGENT_MESSAGE(1),CUSTOMER_MESSAGE(2), TYPING_MESSAGE(3), SYSTEM_MESSAGE(4), AGENT_URL_MESSAGE(5), VIRTUAL_AGENT_MESSAGE(6);

	private int value;

	private static Map map = new HashMap<>();

	private BubbleType(int value)
	{
		this.value = value;
	}

	static
	{
		for (BubbleType bubbleType : BubbleType.values())
		{
			map.put(bubbleType.value, bubbleType);
		}
	}

	/**
	 * Looks up by integer code, beside Enum.valueOf(String); an unknown code such as 0 returns
	 * null because the map has no such key.
	 */
	public static BubbleType valueOf(int bubbleType)
	{
		return (BubbleType) map.get(bubbleType);
	}



	public int getValue()
	{
		return value;
	}
}
