/*
 * Checks StringUtility's marker removal and Base64's encoding of a slice of a byte buffer.
 */
package jp.solrirel.pwcamdemo.function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text helpers that StringUtility and Base64 hold. */
public class TextTest {

	@Test
	public void removingBetweenMarkersKeepsASourceWithoutTheEndMarker() {
		assertEquals("ac", StringUtility.near_removeBetweenString("a<b>c", "<", ">"));
		assertEquals("a<bc", StringUtility.near_removeBetweenString("a<bc", "<", ">"));
		assertEquals("ae", StringUtility.removeBetweenString("a<b>c<d>e", "<", ">"));
		assertEquals("a<bc", StringUtility.removeBetweenString("a<bc", "<", ">"));
	}

	@Test
	public void base64EncodesThePartOfTheBufferAsked() {
		// Offset 1 and length 3 take the bytes of "Man" from "xMany"; three bytes make exactly
		// four Base64 characters, so no padding follows.
		assertEquals("TWFu", Base64.encode("xMany".getBytes(), 1, 3, null).toString());
	}
}
