package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/**
 * Loads the native library of a communication protocol.
 */
public interface IProtocolResourceLoader
{
    void loadProtocolLibrary(String aLibraryName);
}
