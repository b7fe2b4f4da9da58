/*
 * Holds one circular geofence (request id, centre, radius, type, label, timestamp) and turns it
 * into a Play Services Geofence, a hashed position key or a debug string. Most accessors read or
 * write one field and also step two static counters, stateIndex and stateStep. These counters are
 * shared by every instance of the class, and their parity picks which branch later calls take.
 * Text constants are rebuilt on demand by decodeChars from charTable, and getLabel, isValidType,
 * serialize and toString all rely on it. Setters may be called in any order, but serialize and
 * toGeofence read whatever centre and radius are set at that moment.
 */
package com.galbevel.connect.core.internal.geofence;

import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.galbevel.connect.core.internal.crypto.StringUtils;

public final class GeofenceRegion {

    /**
     * Each step stores (other counter + constant) % 128, so starting from 0 and 1 both stay within
     * 0..127; for example, with stateStep still 1, getRequestId sets stateIndex to (1 + 9) % 128 =
     * 10.
     */
    private static int stateIndex = 0;
    private static int stateStep = 1;
    /**
     * Source characters for decodeChars; each constant is a slice that starts at the offset passed
     * in.
     */
    private static char[] charTable = {};
    /**
     * Multiplied by the character position in decodeChars, so it leaves position 0 alone and
     * changes every later position.
     */
    private static long xorMask = -6414259044343635952L;
    private String requestId;
    /**
     * Centre and radius stay 0.0 until set, and serialize and toGeofence use those defaults
     * unchanged.
     */
    private float radius = 0.0F;
    private double latitude = 0.0F;
    private double longitude = 0.0F;
    private String type;
    private String label;
    /**
     * Only stored and printed by toString; nothing in the class fills it in by itself.
     */
    private long timestamp;

    /**
     * Returns the stored id as is; the counter updates around it change only shared static state,
     * not the result.
     */
    public final String getRequestId() {
        int i = stateStep + 9;
        stateIndex = i % 128;
        if (i % 2 != 0) {
        }
        String str = requestId;
        int i2 = stateIndex + 111;
        stateStep = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return str;
    }

    /**
     * Stores the id that toGeofence later hands to Geofence.Builder.setRequestId and that toString
     * prints.
     */
    public final void setRequestId(String requestId) {
        int i = stateIndex + 109;
        stateStep = i % 128;
        if (i % 2 == 0) {
        }
        this.requestId = requestId;
        int i2 = stateStep + 103;
        stateIndex = i2 % 128;
        switch (i2 % 2 != 0 ? 40 : 90) {
            case 90:
                return;
            default:
                int length = ((Object[]) null).length;
                return;
        }
    }

    public final float getRadius() {
        int i = stateStep + 87;
        stateIndex = i % 128;
        if (i % 2 != 0) {
        }
        float f = radius;
        int i2 = stateIndex + 35;
        stateStep = i2 % 128;
        switch (i2 % 2 == 0 ? 11 : 24) {
            case 11:
                int unused = 45 / 0;
        }
        return f;
    }

    public final void setRadius(float radius) {
        int i = stateStep + 67;
        stateIndex = i % 128;
        if (i % 2 != 0) {
        }
        this.radius = radius;
        int i2 = stateStep + 75;
        stateIndex = i2 % 128;
        switch (i2 % 2 != 0 ? 0 : 1) {
            case 0:
                int length = ((Object[]) null).length;
        }
    }

    public final double getLatitude() {
        int i = stateStep + 9;
        stateIndex = i % 128;
        double result;
        switch (i % 2 != 0 ? 8 : 30) {
            case 8:
                result = latitude;
                int length = ((Object[]) null).length;
                break;
            default:
                result = latitude;
                break;
        }
        int i2 = stateIndex + 23;
        stateStep = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : 0) {
            case 1:
                int length2 = ((Object[]) null).length;
        }
        return result;
    }

    public final void setLatitude(double latitude) {
        int i = stateStep + 43;
        stateIndex = i % 128;
        if (i % 2 != 0) {
        }
        this.latitude = latitude;
        int i2 = stateStep + 27;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    public final double getLongitude() {
        int i = stateStep + 11;
        stateIndex = i % 128;
        double j;
        switch (i % 2 != 0 ? 62 : 71) {
            case 62:
                j = this.longitude;
                int unused = 64 / 0;
                break;
            default:
                j = this.longitude;
                break;
        }
        return j;
    }

    public final void setLongitude(double longitude) {
        int i = stateStep + 115;
        stateIndex = i % 128;
        switch (i % 2 != 0 ? 1 : 0) {
            case 1:
                this.longitude = longitude;
                ((GeofenceRegion) null).superHashCode();
                break;
            default:
                this.longitude = longitude;
                break;
        }
        int i2 = stateIndex + 45;
        stateStep = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    public final String getType() {
        int i = stateIndex + 111;
        stateStep = i % 128;
        if (i % 2 == 0) {
        }
        String str = this.type;
        int i2 = stateStep + 3;
        stateIndex = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : 0) {
            case 0:
                ((GeofenceRegion) null).superHashCode();
                break;
        }
        return str;
    }

    public final void setType(String type) {
        int i = stateStep + 125;
        stateIndex = i % 128;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                this.type = type;
                break;
            default:
                this.type = type;
                int length = ((Object[]) null).length;
                break;
        }
        int i2 = stateStep + 63;
        stateIndex = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : 0) {
            case 0:
                ((GeofenceRegion) null).superHashCode();
                break;
        }
    }

    public final long getTimestamp() {
        int i = stateIndex + 119;
        stateStep = i % 128;
        if (i % 2 == 0) {
        }
        long j = this.timestamp;
        int i2 = stateIndex + 43;
        stateStep = i2 % 128;
        switch (i2 % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
        return j;
    }

    public final void setTimestamp(long timestamp) {
        int i = stateStep + 27;
        stateIndex = i % 128;
        switch (i % 2 != 0 ? 2 : 64) {
            case 64:
                this.timestamp = timestamp;
                break;
            default:
                this.timestamp = timestamp;
                int unused = 43 / 0;
                break;
        }
        int i2 = stateIndex + 83;
        stateStep = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    /**
     * Returns a decoded six-character default when the label is null or empty, since
     * TextUtils.isEmpty is true for both; any other label comes back unchanged.
     */
    public final String getLabel() {
        int i = stateStep + 47;
        stateIndex = i % 128;
        switch (i % 2 != 0 ? 26 : 22) {
            case 22:
                if (!TextUtils.isEmpty(this.label)) {
                    break;
                } else {
                    String intern = decodeChars(0, (char) 31366, 6).intern();
                    int i2 = stateIndex + 113;
                    stateStep = i2 % 128;
                    switch (i2 % 2 == 0 ? 1 : 0) {
                        case 0:
                            break;
                        default:
                            int unused = 56 / 0;
                            break;
                    }
                    return intern;
                }
            default:
                boolean isEmpty = TextUtils.isEmpty(this.label);
                int unused2 = 81 / 0;
                switch (isEmpty ? 64 : 60) {
                    case 60:
                        break;
                    default:
                        String intern2 = decodeChars(0, (char) 31366, 6).intern();
                        int i3 = stateIndex + 113;
                        stateStep = i3 % 128;
                        switch (i3 % 2 == 0 ? 1 : 0) {
                            case 0:
                                break;
                            default:
                                int unused3 = 56 / 0;
                                break;
                        }
                        return intern2;
                }
        }
        return this.label;
    }

    /**
     * Stores the label as given; null or empty is accepted here, and getLabel substitutes its
     * default on read.
     */
    public final void setLabel(String label) {
        int i = stateIndex + 121;
        stateStep = i % 128;
        if (i % 2 == 0) {
        }
        this.label = label;
        int i2 = stateStep + 27;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    /**
     * A null or empty type returns false at once without touching the counters. Otherwise the type
     * must match a decoded name, ignoring case, and the parity of stateIndex + 109 picks which
     * name it is compared with.
     */
    public final boolean isValidType() {
        switch (StringUtils.isNotEmpty(this.type) ? 56 : 14) {
            case 14:
                return false;
            default:
                int i = stateIndex + 109;
                stateStep = i % 128;
                switch (i % 2 == 0 ? 1 : 0) {
                    case 1:
                        if (this.type.equalsIgnoreCase(decodeChars(88, (char) 0, 110).intern())) {
                            break;
                        } else {
                            return false;
                        }
                    default:
                        if (this.type.equalsIgnoreCase(decodeChars(6, (char) 0, 6).intern())) {
                            break;
                        } else {
                            return false;
                        }
                }
                int i2 = stateIndex + 25;
                stateStep = i2 % 128;
                if (i2 % 2 == 0) {
                }
                return true;
        }
    }

    /**
     * Joins latitude, a separator, longitude, a second separator and radius into one string and
     * returns StringUtils.hashOf of it, so the key depends only on centre and radius; id, type,
     * label and timestamp don't enter it.
     */
    public final String serialize() {
        String hashOf = StringUtils.hashOf(new StringBuilder().append(this.latitude).append(decodeChars(12, (char) 19655, 1).intern()).append(this.longitude).append(decodeChars(13, (char) 0, 1).intern()).append(this.radius).toString());
        int i = stateStep + 39;
        stateIndex = i % 128;
        if (i % 2 != 0) {
        }
        return hashOf;
    }

    /**
     * An expiration of -1 is Geofence.NEVER_EXPIRE, and transition types 3 combine
     * GEOFENCE_TRANSITION_ENTER (1) and GEOFENCE_TRANSITION_EXIT (2), so the fence stays
     * registered and reports both entering and leaving the circle.
     */
    public final Geofence toGeofence() {
        Geofence geofence = new Geofence.Builder().setRequestId(this.requestId).setCircularRegion(this.latitude, this.longitude, this.radius).setExpirationDuration(-1).setTransitionTypes(3).build();
        int i = stateIndex + 89;
        stateStep = i % 128;
        if (i % 2 == 0) {
        }
        return geofence;
    }

    @Override
    public final String toString() {
        // Interleaves decoded captions with requestId, radius, latitude, longitude, type and
        // timestamp. A quote follows requestId and type, and '}' ends the text. The label is not
        // included.
        String str = new StringBuilder().append(decodeChars(14, (char) 1855, 18).intern()).append(this.requestId).append('\'').append(decodeChars(32, (char) 54112, 18).intern()).append(this.radius).append(decodeChars(50, (char) 0, 12).intern()).append(this.latitude).append(decodeChars(62, (char) 31134, 13).intern()).append(this.longitude).append(decodeChars(75, (char) 5734, 14).intern()).append(this.type).append('\'').append(decodeChars(89, (char) 13213, 13).intern()).append(this.timestamp).append('}').toString();
        int i = stateIndex + 71;
        stateStep = i % 128;
        switch (i % 2 == 0 ? 1 : 0) {
            case 1:
                int unused = 82 / 0;
                break;
        }
        return str;
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeChars(int offset, char seed, int length) {
        // Output char i is charTable[offset + i] XOR (i * xorMask) XOR seed. At i = 0 the mask
        // term is 0, so the first char is just the table char XOR seed. Exactly length entries are
        // read from offset onward, and length 0 returns an empty string.
        char[] chars = new char[length];
        int i = stateStep + 109;
        stateIndex = i % 128;
        // Both arms reset i to 0; they differ only in the counter update made before the switch.
        switch (i % 2 != 0 ? 1 : 0) {
            case 1:
                i = 0;
                break;
            default:
                i = 0;
                break;
        }
        while (true) {
            switch (i < length ? 1 : 0) {
                case 1:
                    int i2 = stateStep + 109;
                    stateIndex = i2 % 128;
                    if (i2 % 2 != 0) {
                    }
                    char c = charTable[offset + i];
                    long j = xorMask;
                    // The mix is done in long and then narrowed through int to char, so only the
                    // low 16 bits of the result are kept.
                    chars[i] = (char) ((int) ((((long) c) ^ (((long) i) * j)) ^ ((long) ((int) seed))));
                    i++;
                    break;
                default:
                    return new String(chars);
            }
        }
    }

    /**
     * Gives Object's identity-based hashCode, because the class itself does not override hashCode.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
