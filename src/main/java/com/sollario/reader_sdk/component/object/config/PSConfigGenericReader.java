package com.sollario.reader_sdk.component.object.config;

/**
 * The reader's (or the articles') view config, whose settings are reader settings.
 */
public class PSConfigGenericReader extends PSConfigGenericView
{
    @Override
    public PSConfigGenericReaderSettings getSettings()
    {
        return settings instanceof PSConfigGenericReaderSettings ? (PSConfigGenericReaderSettings) settings : null;
    }
}
