package cn.com.calrera.icar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void distanceTakesLongitudeFirst() {
		// one degree along the 60th parallel is half a degree of a meridian (111.3 km)
		assertEquals(55660, Utility.distanceByLatlng(0, 60, 1, 60), 50);
		assertEquals(111319, Utility.distanceByLatlng(114, 22, 114, 23), 1);
		assertEquals(0, Utility.distanceByLatlng(114.0579, 22.5431, 114.0579, 22.5431), 0);
	}
}
