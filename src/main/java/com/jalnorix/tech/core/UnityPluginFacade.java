/*
 * Gets or creates the single result processor kept for a class.
 */
package com.jalnorix.tech.core;

public interface UnityPluginFacade {

    <T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> processorClass);
}
