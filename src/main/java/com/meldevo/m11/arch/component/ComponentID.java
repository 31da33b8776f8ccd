package com.meldevo.m11.arch.component;

/**
 * Names the component that runs a MicroLink engine (e.g. "FWTool").
 */
public class ComponentID
{
    private final String theName;

    public ComponentID(String aName)
    {
        theName = aName;
    }
}
