package com.telvevel.commsetup.rf;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * compare, as the RF tasks call it on a read-back with the parameters that were written.
 */
public class RfParametersTest {
	@Test
	public void compareTakesEveryTypesDefaults() {
		RfParameters readBack = RfParameters.getDefaultParameters(RfParameters.RF_REMOTE);
		readBack.powerLevel = 2;
		readBack.compare(RfParameters.getDefaultParameters(RfParameters.RF_REMOTE));
		assertEquals(Arrays.asList("Power Level"), readBack.inequalities);

		readBack = RfParameters.getDefaultParameters(RfParameters.RF_RECEIVER);
		readBack.deviceId = "0";
		readBack.inputAddress = "ffff";
		readBack.compare(RfParameters.getDefaultParameters(RfParameters.RF_RECEIVER));
		assertEquals(Arrays.asList(), readBack.inequalities);
	}
}
