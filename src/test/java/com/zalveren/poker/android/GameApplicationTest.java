/*
 * Checks that a splash screen built by Robolectric shares the application's own GameData object
 * and that this data already has the device UUID, a user, a game bank and shop data.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.android.data.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest
{
	@Test
	public void activitiesGetTheApplicationsGameData()
	{
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameData data = ((GameApplication) splash.getApplication()).getGameData();
		// assertSame checks identity, so the activity must hold the application's instance itself,
		// not an equal copy.
		assertSame(data, splash.gameData);
		assertEquals(MWDeviceGlobals.UUID, data.getUdid());
		assertNotNull(data.getUser());
		assertNotNull(data.getGameBank());
		assertNotNull(data.getShopData());
	}
}
