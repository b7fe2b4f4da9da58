/*
 * Arrow positions for a bubble, each tied to an integer code from 0 to 12, with NONE meaning no
 * arrow.
 */
package com.ixnotec.chatui.bubble;

public enum ArrowDirection
{
	LEFT(0), RIGHT(1), TOP(2), BOTTOM(3), LEFT_TOP(4), LEFT_BOTTOM(5)
	, TOP_LEFT(6), TOP_RIGHT(7), BOTTOM_LEFT(8), BOTTOM_RIGHT(9)
	, RIGHT_TOP(10), RIGHT_BOTTOM(11) ,NONE (12) /*	This means do not draw the arrow at all.*/;

	private int value;

	private ArrowDirection(int value)
	{
		this.value = value;
	}
	/**
	 * Linear search over all values; a code with no match, such as 13 or -1, yields LEFT rather
	 * than null.
	 */
	public static ArrowDirection fromInt(int pos)
	{
		for (ArrowDirection type : ArrowDirection.values())
		{
			if (pos == type.getValue())
			{
				return type;
			}
		}
		return ArrowDirection.LEFT;
	}

	public int getValue()
	{
		return value;
	}
}
