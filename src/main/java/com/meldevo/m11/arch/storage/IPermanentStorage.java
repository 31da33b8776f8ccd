package com.meldevo.m11.arch.storage;

/**
 * Permanent storage handed to the MicroLink engine.
 */
public interface IPermanentStorage
{
}
