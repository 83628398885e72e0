package com.sollario.reader_sdk.component.object.config;

/**
 * The config's "defaults" section.
 */
public class PSConfigDefaults
{
    public PSConfigItemState defaultsItemState;
}
