package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/**
 * Communication settings of a MicroLink connection: the protocol id (4 = USB, else serial)
 * and named properties such as "SerialPort".
 */
public interface ICommParameters
{
    int getProtocolId();

    String getCommProperty(String aPropertyName);

    void setCommProperty(String aPropertyName, String aPropertyValue);
}
