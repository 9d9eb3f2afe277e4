/*
 * Compares every field of each R inner class with the id the resources give for that name.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources keep the numbers of one/R.java, which the code is compiled against. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void eachResourceTheAppHoldsHasTheNumberOfItsNameInR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// getIdentifier gives 0 for a name the resources lack, and such fields are skipped
				// rather than failed.
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "jp.solrirel.pwcamdemo.one");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
					held++;
				}
			}
		}
		// More than 100 matches shows that the lookups found the resources at all.
		assertTrue(held > 100);
	}
}
