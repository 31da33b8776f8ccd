package com.obmenix.microlink.fwtool.microlinkengine.xml;

/**
 * A translated value of a MicroLink usage.
 */
public interface IMicrolinkValue
{
}
