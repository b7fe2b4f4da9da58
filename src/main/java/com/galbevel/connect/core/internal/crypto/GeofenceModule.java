/*
 * Registers a database module for geofence data: the constructor builds a module name from packed
 * int blocks, attach creates the two geofence DAOs against the given owner provider, and
 * getComponents hands both to the base module. attach must run before the getters or
 * getComponents, otherwise they return null.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;

import com.galbevel.connect.core.internal.database.DatabaseManager.OwnerProvider;
import com.galbevel.connect.core.internal.database.DatabaseModule;
import com.galbevel.connect.core.internal.database.BaseDao;
import com.galbevel.connect.core.internal.geofence.GeofenceStore;
import com.galbevel.connect.core.internal.geofence.GeofenceTable;
import com.d.c.CharBlockCipher;

public final class GeofenceModule extends DatabaseModule {

	private static int[] nameKey = {};

	private String moduleName;
	private GeofenceStore geofenceReceiver;
	private GeofenceTable geofenceClient;

	public GeofenceModule(Context context) {
		super(context);
		// decode the module name
		int[] encoded = {};
		// Each pass unpacks two ints into four chars, high 16 bits first, so five passes over ten
		// ints fill the 20-char buffer, of which only the first 17 chars form the name.
		char[] block = new char[4];
		char[] decoded = new char[20];
		int[] key = (int[]) nameKey.clone();
		for (int i = 0; i < 10; i += 2) {
			block[0] = (char) (encoded[i] >> 16);
			block[1] = (char) encoded[i];
			block[2] = (char) (encoded[i + 1] >> 16);
			block[3] = (char) encoded[i + 1];
			CharBlockCipher.cryptBlock(block, key, false);
			decoded[i << 1] = block[0];
			decoded[(i << 1) + 1] = block[1];
			decoded[(i << 1) + 2] = block[2];
			decoded[(i << 1) + 3] = block[3];
		}
		moduleName = new String(decoded, 0, 17).intern();
	}

	@Override
	public final void attach(OwnerProvider ownerProvider) {
		// Calling attach again replaces both DAOs, so references taken earlier from the getters no
		// longer match getComponents.
		geofenceReceiver = new GeofenceStore(context, ownerProvider);
		geofenceClient = new GeofenceTable(context, ownerProvider);
	}

	public GeofenceStore getGeofenceReceiver() {
		return geofenceReceiver;
	}

	public GeofenceTable getGeofenceClient() {
		return geofenceClient;
	}

	@Override
	public final BaseDao[] getComponents() {
		return new BaseDao[] { geofenceReceiver, geofenceClient };
	}
}
