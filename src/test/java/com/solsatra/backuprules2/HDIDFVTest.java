/*
 * Checks that getHDIDFV returns a lowercase UUID-form string, the same one on repeated calls, and
 * the version label.
 */
package com.solsatra.backuprules2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HDIDFVTest {

	@Test
	public void idComesFromNativeGeneratorAndStaysTheSame() {
		String id = HDIDFV.getHDIDFV();
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(id, HDIDFV.getHDIDFV());
		assertEquals("v1.0.0", HDIDFV.getHDIDFVVersion());
	}
}
