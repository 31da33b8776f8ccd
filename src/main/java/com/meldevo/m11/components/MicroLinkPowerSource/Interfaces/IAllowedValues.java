package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import java.util.List;

/**
 * The values a data object allows: a list, or a range.
 */
public interface IAllowedValues
{
    boolean isList();

    List getList();

    int getRangeMin();

    int getRangeMax();
}
