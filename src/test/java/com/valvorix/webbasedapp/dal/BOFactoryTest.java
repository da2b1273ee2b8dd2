/*
 * Checks that BOFactory.getBO maps the IGlobalSettingsBO interface to a GlobalSettingsBO holding
 * the given context. It also checks that asking for the concrete class or for IBaseBO gives null,
 * so lookup is keyed on that one interface.
 */
package com.valvorix.webbasedapp.dal;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BOFactoryTest {
	@Test
	public void interfaceGivesItsImplementationAndOtherClassesGiveNull() {
		Context context = RuntimeEnvironment.getApplication();
		IGlobalSettingsBO settings = BOFactory.getBO(context, IGlobalSettingsBO.class);
		assertTrue(settings instanceof GlobalSettingsBO);
		assertSame(context, ((GlobalSettingsBO) settings).mContext);
		assertNull(BOFactory.getBO(context, GlobalSettingsBO.class));
		assertNull(BOFactory.getBO(context, IBaseBO.class));
	}
}
