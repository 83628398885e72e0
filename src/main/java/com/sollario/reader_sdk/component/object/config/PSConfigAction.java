package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * An item's action as the config names it: {"name": ..., "params": {...}}.
 */
public class PSConfigAction
{
    public String name;
    public HashMap<String, Object> params;
}
