/*
 * Stores geofence regions as rows of one database table through the BaseDao helpers. toValues and
 * readRecord convert between GeofenceRegion objects and rows using the same column names. Every
 * table name, SQL fragment, column name and log message comes from decode, which rebuilds strings
 * from a shared character table by offset and length. Writes go through contains, an
 * insert-or-update keyed on the request id, which containsAll applies to a list. Reads use BaseDao
 * queries, except findNearest, which runs its own query and ranks the rows by distance from a
 * location, up to a limit.
 */
package com.galbevel.connect.core.internal.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.database.BaseDao;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.internal.database.SqlDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * DAO for geofence regions
 */
public final class GeofenceStore extends BaseDao {

    /**
     * Character table that decode reads slices from; callers lay their strings out side by side by
     * offset and reuse an offset whenever they need the same string again.
     */
    private static char[] encodedChars = {};
    /**
     * Mixed into each decoded character as index times this value, so the same table character
     * decodes differently at each position in a slice.
     */
    private static long cipherKey = -2316795497121663318L;

    public GeofenceStore(Context context, DatabaseManager.OwnerProvider ownerProvider) {
        // The table name passed to BaseDao is the same slice findNearest hands to queryOrdered, so
        // both address one table.
        super(context, decode(0, '\uc7e0', 9).intern(), ownerProvider);
        logTag = decode(9, '\u4cd2', 15).intern();
    }

    @Override
    public void onCreate(SqlDatabase db) {
        // getColumnIndexOrThrow in readRecord fails unless the columns this statement creates
        // carry the names of the column slices used there.
        db.execSql(decode(24, '\0', 187).intern());
    }

    @Override
    public void onUpgrade(SqlDatabase db, int fromVersion) {

    }

    @Override
    public Object readRow(Cursor cursor) {
        // Rows read through this override are built by readRecord, the same mapping findNearest
        // uses.
        return readRecord(cursor);
    }

    /**
     * Inserts or updates a geofence region
     * Returns true on success, false otherwise
     */
    public boolean contains(GeofenceRegion region) {
        // A null region counts as a failed save rather than an error.
        if (region == null) {
            return false;
        }

        // A region with a null or empty request id is neither inserted nor updated, and the method
        // returns false.
        if (StringUtils.isNotEmpty(region.getRequestId())) {
            // When a row matches the id selection, that selection is reused to overwrite all its
            // columns with toValues; otherwise a new row is inserted.
            if (exists(decode(211, '\0', 13).intern(), new String[]{ region.getRequestId() })) {
                return update(
                        toValues(region),
                        decode(211, '\0', 13).intern(),
                        new String[]{ region.getRequestId() }
                        );
            }
            else {
                // Any positive value returned by insert counts as success; zero or a negative
                // value counts as failure.
                return insert(toValues(region)) > 0L;
            }
        }

        return false;
    }

    /**
     * Inserts or updates a list of geofence regions
     * Returns true when all regions are saved successfully, false otherwise
     */
    public boolean containsAll(List<GeofenceRegion> regions) {
        // Starts true, so a null or empty list reports success.
        boolean success = true;

        if (regions != null) {
            // Attempt to save each region
            for (GeofenceRegion geofenceRegion : regions) {
                // Keeps going after a failure so every region is still attempted. With three
                // regions where the second lacks an id, the first and third are saved and the
                // result is false.
                if (!contains(geofenceRegion)) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Returns true if a region matches the given id
     */
    public boolean existsById(String requestId) {
        // Uses the same id selection as contains, so it answers whether contains would update
        // rather than insert.
        return exists(
                decode(211, '\0', 13).intern(),
                new String[]{ requestId }
        );
    }

    /**
     * Returns the first region in the store
     */
    public GeofenceRegion findFirst() {
        return (GeofenceRegion) queryFirst(null, null, decode(224, '\0', 15).intern());
    }

    /**
     * Returns the regions matching the given value
     */
    public List<GeofenceRegion> findByKey(String requestId) {
        return query(
                decode(239, '\u9b86', 11).intern(),
                new String[]{ requestId },
                decode(224, '\0', 15).intern(),
                -1
                );
    }

    /**
     * Returns the regions matching the given pair of values
     */
    public List<GeofenceRegion> findByPair(String requestId, String type) {
        return query(
                decode(250, '\0', 24).intern(),
                new String[]{ requestId, type },
                decode(224, '\0', 15).intern(),
                -1
                );
    }

    /**
     * Returns a list of geofence regions ordered by distance from the given
     * location.
     */
    public List<GeofenceRegion> findNearest(String requestId, String type, final Location location, int limit) {
        List<GeofenceRegion> result;

        // With no location there is nothing to measure from, so the result is an empty list rather
        // than an error.
        if (location == null) {
            result = new ArrayList<GeofenceRegion>();
        }
        else {
            // The base selection binds only requestId. The type condition and its argument are
            // added together, so placeholders and arguments stay in step.
            String where = decode(239, '\u9b86', 11).intern();
            List<String> args = new ArrayList<String>();
            args.add(requestId);

            if (type != null) {
                where += decode(274, '\ub835', 13).intern();
                args.add(type);
            }

            // Holds regions nearest first and drops any region the comparator ranks equal to one
            // already held.
            final SortedSet<GeofenceRegion> outputResults = new TreeSet<GeofenceRegion>(new Comparator<GeofenceRegion>() {

                // One buffer serves all comparisons of this set. distanceBetween writes the
                // distance into element 0, which is read right after each call.
                private float[] results = new float[1];

                @Override
                public int compare(GeofenceRegion lhs, GeofenceRegion rhs) {
                    // Get the distance to region A
                    android.location.Location.distanceBetween(
                            location.getLatitude(),
                            location.getLongitude(),
                            lhs.getLatitude(),
                            lhs.getLongitude(),
                            results
                            );
                    float distanceToA = results[0];

                    // Get the distance to region B
                    Location.distanceBetween(
                            location.getLatitude(),
                            location.getLongitude(),
                            rhs.getLatitude(),
                            rhs.getLongitude(),
                            results
                            );
                    float distanceToB = results[0];

                    // Regions at the same distance are told apart by id, so the set keeps each of them
                    return distanceToA < distanceToB ? -1 : distanceToA > distanceToB ? 1 : lhs.getRequestId().compareTo(rhs.getRequestId());
                }
            });

            Cursor cursor = null;

            try {
                // Reads the cursor directly so each row can be pushed into the sorted set as it
                // arrives.
                cursor = getDatabase().queryOrdered(
                        decode(0, '\uc7e0', 9).intern(),
                        null,
                        where,
                        args.toArray(new String[args.size()]),
                        decode(224, '\0', 15).intern(),
                        null // all rows: the set keeps the nearest, as rows come in another order
                        );

                if (cursor.moveToFirst()) {
                    do {
                        outputResults.add(readRecord(cursor));

                        // Trim the set if necessary
                        if (limit > 0 && outputResults.size() > limit) {
                            // Removing last() drops the farthest region. With limit 2 and rows at
                            // 500 m, 100 m and 300 m, the third add holds 100, 300 and 500, and
                            // 500 is removed. A limit of zero or less keeps every row.
                            outputResults.remove(outputResults.last());
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                // A failure partway through is only logged, and the regions collected before it
                // are still returned.
                if (FileLogger.canLog(LogCategory.GEOFENCE, true)) {
                    FileLogger.logThrowable(LogCategory.GEOFENCE, logTag, decode(287, '\0', 32).intern(), e);
                }
            }
            finally {
                // Runs on both normal and failed paths; the null check covers a query that threw
                // before returning a cursor.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // The list keeps the set's ascending distance order.
            result = new ArrayList<GeofenceRegion>(outputResults);
        }

        return result;
    }

    /**
     * Returns the number of rows that match the given pair of values
     */
    public int countRows(String requestId, String type) {
        return count(decode(250, '\0', 24).intern(), new String[]{ requestId, type });
    }

    /**
     * Runs the IN-clause check for the given ids; false when no ids are given
     */
    public boolean existsAny(String[] requestIds) {
        final String inClause;
        boolean result;

        final int idCount = requestIds.length;

        // With no ids there is no IN list to build, so the method returns false without querying.
        if (idCount <= 0) {
            result = false;
        }

        else {
            final StringBuilder builder = new StringBuilder();
            // The selection is the slice readRecord uses as the request id column, followed by one
            // placeholder per id.
            builder.append(decode(319, '\u1494', 10).intern());
            builder.append(buildPlaceholders(idCount));
            inClause = builder.toString();

            result = exists(inClause, requestIds);
        }

        return result;
    }

    public boolean hasAny() {
        // Null selection and arguments ask whether the table has any row at all.
        return exists((String) null, (String[]) null);
    }

    /**
     * Updates records whose id is in the given requestIds with the given value
     */
    public boolean updateField(String requestIds[], String value) {
        final int length = requestIds.length;
        boolean result;

        if (length <= 0) {
            result = false;
        }

        else {
            final ContentValues values = new ContentValues();
            // Only the column that readRecord maps to the label changes; every other column keeps
            // its value.
            values.put(decode(329, '\0', 6).intern(), value);
            // Uses the same id-list selection as existsAny, with the ids themselves as the bound
            // arguments.
            result = update(values,
                    decode(319, '\u1494', 10).intern() + buildPlaceholders(length),
                    requestIds
            );
        }

        return result;
    }

    /**
     * Updates records matching the given request id with the given value
     */
    public boolean update(String requestId, String value) {
        final ContentValues values = new ContentValues();
        values.put(decode(329, '\0', 6).intern(), value);
        // This selection slice differs from the one contains uses, though both bind a single
        // request id.
        return update(values,
                decode(335, '\0', 12).intern(),
                new String[]{ requestId }
        );
    }

    /**
     * Returns a list of all the regions contained within the store
     */
    public List<GeofenceRegion> findAll() {
        // Null selection, arguments and ordering return every row.
        return query((String) null, (String[]) null, (String) null, 0);
    }

    /**
     * Reads a GeofenceRegion from the current cursor
     */
    private GeofenceRegion readRecord(Cursor cursor) {
        GeofenceRegion region = null;

        try {
            // The region exists before any column is read, so a failed lookup returns it with only
            // the fields read so far, not null.
            region = new GeofenceRegion();

            // getColumnIndexOrThrow throws when a column is missing, which lands in the catch
            // below.
            region.setRequestId(cursor.getString(
                    cursor.getColumnIndexOrThrow(decode(319, '\u1494', 10).intern())
            ));

            region.setRadius(cursor.getFloat(
                    cursor.getColumnIndexOrThrow(decode(347, '\0', 6).intern())
            ));

            region.setLatitude(cursor.getDouble(
                    cursor.getColumnIndexOrThrow(decode(353, '\u0e16', 8).intern())
            ));

            region.setLongitude(cursor.getDouble(
                    cursor.getColumnIndexOrThrow(decode(361, '\0', 9).intern())
            ));

            region.setType(cursor.getString(
                    cursor.getColumnIndexOrThrow(decode(370, '\0', 9).intern())
            ));

            region.setLabel(cursor.getString(
                    cursor.getColumnIndexOrThrow(decode(329, '\0', 6).intern())
            ));

            region.setTimestamp(cursor.getLong(
                    cursor.getColumnIndexOrThrow(decode(379, '\u15a7', 10).intern())
            ));
        }
        catch (Exception e) {
            if (FileLogger.canLog(LogCategory.GEOFENCE, true)) {
                FileLogger.logThrowable(LogCategory.GEOFENCE, logTag, decode(389, '\0', 31).intern(), e);
            }
        }

        return region;
    }

    private ContentValues toValues(GeofenceRegion region) {
        final ContentValues values = new ContentValues();

        try {
            // Keys are the same column slices readRecord reads, so a region written here reads
            // back with the same fields.
            values.put(decode(319, '\u1494', 10).intern(), region.getRequestId());
            values.put(decode(347, '\0', 6).intern(), region.getRadius());
            values.put(decode(353, '\u0e16', 8).intern(), region.getLatitude());
            values.put(decode(361, '\0', 9).intern(), region.getLongitude());
            values.put(decode(370, '\0', 9).intern(), region.getType());
            values.put(decode(329, '\0', 6).intern(), region.getLabel());
            values.put(decode(379, '\u15a7', 10).intern(), region.getTimestamp());
        }
        catch (Exception e) {
            // On failure the partly filled values are still returned to contains, which writes
            // them.
            if (FileLogger.canLog(LogCategory.GEOFENCE, true)) {
                FileLogger.logThrowable(LogCategory.GEOFENCE, logTag, decode(420, '\u6280', 38).intern(), e);
            }
        }

        return values;
    }

    /**
     * Builds a string of N number of placeholders separated by a comma
     */
    private static String buildPlaceholders(int count) {
        // Builds an opening slice, one placeholder-and-separator pair for each id but the last,
        // then a final placeholder and a closing slice. Count 3 gives two pairs, for example.
        // Counts of 0 or 1 still yield one placeholder, and both callers pass only counts above
        // zero.
        final StringBuilder builder = new StringBuilder(decode(458, '\0', 5).intern());

        for (int i = 0; i < count - 1; i++) {
            builder.append(decode(463, '\u1175', 2).intern());
            builder.append(decode(465, '\ub41e', 1).intern());
        }

        return builder.append(decode(463, '\u1175', 2).intern()).append(decode(466, '\0', 2).intern()).toString();
    }

    /**
     * Decodes a string from the encoded character table
     */
    private static String decode(int start, char key, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // The index times cipherKey is computed as a long before the XORs, and the result is
            // cut to 16 bits. At i = 0 that term is zero, so the first character is the table
            // character XOR key.
            chars[i] = (char) (encodedChars[start + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }
}
