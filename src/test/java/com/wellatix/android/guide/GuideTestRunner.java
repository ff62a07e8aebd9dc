/*
 * Supplies the JUnit runner that every test class here names in @RunWith; apart from its
 * class-loader change it behaves exactly like RobolectricTestRunner.
 */
package com.wellatix.android.guide;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to the httpclient jar: android-all still holds an
 * old copy of those classes, which clashes with httpclient's when the app opens an HTTPS
 * connection through DefaultHttpClient.
 */
public class GuideTestRunner extends RobolectricTestRunner {

	public GuideTestRunner(Class<?> pTestClass) throws InitializationError {
		super(pTestClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
		// Starts from the default configuration for this method and only adds the prefix; the
		// trailing dot limits it to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
