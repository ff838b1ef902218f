package com.jalvovio.crono;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;

/**
 * Robolectric instruments every class of the android.widget package, the app's own ones too, and
 * then their System.currentTimeMillis() reads its fake clock while the rest of the app reads the
 * real one. This runner leaves the app's android.widget classes as they are compiled.
 */
public class CronoTestRunner extends RobolectricTestRunner
{
	public CronoTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// Starts from the default configuration, so only the classes listed below change.
		InstrumentationConfiguration.Builder builder =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// The path is relative to the working directory. Tests must run from the module root after
		// the app is compiled.
		for (File file : new File("target/classes/android/widget").listFiles())
			builder.doNotInstrumentClass("android.widget." + file.getName().replace(".class", ""));
		return builder.build();
	}
}
