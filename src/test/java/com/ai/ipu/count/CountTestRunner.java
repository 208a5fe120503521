package com.ai.ipu.count;

import com.ai.ipu.stub.count.CountStubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The count tests' own sandbox (IpuCount reads its server list once per process), with the collector stand-in
 * loaded outside it, as another process would be.
 */
public class CountTestRunner extends RobolectricTestRunner {
    public CountTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(CountStubServer.class.getName())
                .build();
    }
}
