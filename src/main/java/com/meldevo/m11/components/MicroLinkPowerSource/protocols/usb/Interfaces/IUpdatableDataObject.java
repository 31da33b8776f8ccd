package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

/**
 * A readable data object whose cached value is kept up to date by polling the device.
 */
public interface IUpdatableDataObject extends IReadableDataObject
{
}
