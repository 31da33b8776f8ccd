package com.meldevo.m11.arch;

/**
 * Formats or interprets the value of a data object.
 */
public interface IFormatter
{
}
