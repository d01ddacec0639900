package com.sg.r27b.lapeyre;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with httpclient's org.apache.http classes taken from the class path
 * rather than from android-all's legacy copies, which lack fields httpclient 4.5 uses. Each test
 * also starts with Crouton's static alert queue empty: the device starts one app run with it
 * empty, while here the queue outlives the looper of the test before.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}

	@Override
	protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> testClass)
			throws InitializationError {
		return new HelperTestRunner(testClass) {
			@Override
			protected Statement methodInvoker(FrameworkMethod method, Object test) {
				Statement body = super.methodInvoker(method, test);
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						test.getClass().getClassLoader()
								.loadClass("de.keyboardsurfer.android.widget.crouton.Crouton")
								.getMethod("cancelAllCroutons").invoke(null);
						body.evaluate();
					}
				};
			}
		};
	}
}
