/*
 * Holds one process-wide connection state as a static int, picked from three constant values, with
 * synchronized static methods to set it and to test it against a given value. The static
 * initializer fills the constants and the array that values() copies, then sets the starting state
 * to STATE_TWO. Each method also advances the two shared tick counters modulo 128, but no value
 * any method returns depends on them.
 */
package com.galbevel.connect.core.internal;

/**
 * State management for connections.
 *
 * @hide
 */
public final class ConnectionState {
    // Counters that steer the parity checks below.
    private static int tickA = 0;
    private static int tickB = 1;
    private static int lengthBias = 21;
    private static int tableOffset = -1544444418;
    private static byte[] bLen = new byte[0];
    private static int charBase = 863954637;

    /**
     * Assigned in the static block rather than inline, so these are not compile-time constants and
     * other classes read them at run time; their values are 1, 2 and 3.
     */
    public static final int STATE_ONE;
    public static final int STATE_TWO;
    public static final int STATE_THREE;

    /**
     * Backing array in STATE_ONE, STATE_TWO, STATE_THREE order.
     */
    private static final int[] buf;

    /**
     * Guarded by the class monitor, since every method that reads or writes it is static
     * synchronized.
     */
    private static int currentState;

    static {
        // The decoded text is interned and then dropped; the call's only lasting effect is on the
        // tick counters.
        decodeString(1544444418, (byte) 114, (short) 77).intern();
        STATE_ONE = 1;
        decodeString(1544444425, (byte) 14, (short) 58).intern();
        STATE_TWO = 2;
        decodeString(1544444432, (byte) 105, (short) 85).intern();
        STATE_THREE = 3;
        buf = new int[]{
                STATE_ONE,
                STATE_TWO,
                STATE_THREE
        };
        // Index 1 selects STATE_TWO as the starting state.
        currentState = buf[1];
        int tick = tickB + 27;
        tickA = tick % 128;
        if (tick % 2 != 0) {
            int crash = 7 / 0;
        }
    }

    protected ConnectionState() {
    }

    /**
     * Returns a fresh copy of buf on each call, so writing into the returned array never changes
     * the stored order.
     */
    public static int[] values() {
        tickB = (tickA + 51) % 128;
        int[] states = buf.clone();
        int tick = tickA + 15;
        tickB = tick % 128;
        if (tick % 2 == 0) {
            int crash = 77 / 0;
        }
        return states;
    }

    /**
     * Stores any int without checking that it is one of the three constants; a value outside 1 to
     * 3 makes isCurrentState false for all of them.
     */
    public synchronized static void setCurrentState(int currentState) {
        int tick = tickB + 11;
        tickA = tick % 128;
        ConnectionState.currentState = currentState;
        if (tick % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Called only from the two synchronized checks, which already hold the class lock, so taking
     * it again here is re-entrant.
     */
    private synchronized static int getCurrentState() {
        tickA = (tickB + 109) % 128;
        int state = ConnectionState.currentState;
        tickB = (tickA + 97) % 128;
        if (tickB % 2 == 0) {
            ((ConnectionState) null).hashCode();
        }
        return state;
    }

    /**
     * True only when the stored state equals the argument: with the starting state 2,
     * isCurrentState(2) is true and isCurrentState(3) is false.
     */
    public synchronized static boolean isCurrentState(int state) {
        boolean boo = true;

        if (getCurrentState() == state) {
            tickA = (tickB + 69) % 128;
        } else {
            int tick = tickA + 21;
            tickB = tick % 128;

            if (tick % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            boo = false;
        }

        return boo;
    }

    /**
     * Returns true when the current state differs from the given one.
     */
    public synchronized static boolean hasState(int state) {
        // Always the negation of isCurrentState: with state 2 stored, hasState(3) returns true and
        // hasState(2) returns false.
        boolean differs = false;

        if (getCurrentState() != state) {
            tickA = (tickB + 99) % 128;
            differs = true;
        } else {
            tickA = (tickB + 3) % 128;
            if (tickA % 2 != 0) {
                ((ConnectionState) null).hashCode();
            }
        }

        return differs;
    }

    /**
     * Builds text one character at a time, where each character is the previous one plus a table
     * byte that is offset by shift and XORed with key, reading the table backwards from position.
     */
    private static String decodeString(int index, byte key, short shift) {
        StringBuilder builder = new StringBuilder();
        // A result of -1 means the real length is read from the table entry at tableOffset +
        // index.
        int length = lengthBias - 22;
        boolean fromTable = length == -1;

        if (fromTable) {
            int tick = tickB + 43;
            tickA = tick % 128;
            if (tick % 2 != 0) {
                byte[] table = bLen;
                ((ConnectionState) null).hashCode();
                if (table != null) {
                    length = (byte) (bLen[tableOffset + index] + lengthBias);
                } else {
                    length = (short) (((short[]) null)[tableOffset + index] + lengthBias);
                }
            } else if (bLen != null) {
                length = (byte) (bLen[tableOffset + index] + lengthBias);
            } else {
                length = (short) (((short[]) null)[tableOffset + index] + lengthBias);
            }
        }

        // A length of zero or less yields an empty string.
        if (length > 0) {
            int position = tableOffset + (index + length - 2) + (fromTable ? 1 : 0);
            // The first character is fixed by charBase; each later one is a running sum built on
            // it.
            char c = (char) (-863954554 + charBase);
            builder.append(c);

            for (int i = 1; i < length; i++) {
                int next;

                if (bLen != null) {
                    tickA = (tickB + 125) % 128;
                    byte[] table = bLen;
                    next = position - 1;
                    c = (char) (((byte) (table[position] + shift) ^ key) + c);
                } else {
                    next = position - 1;
                    c = (char) (((short) (((short[]) null)[position] + shift) ^ key) + c);
                }

                builder.append(c);
                position = next;
            }
        }

        return builder.toString();
    }
}
