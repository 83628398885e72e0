package com.sollario.reader_sdk.component.object.content;

/**
 * The content of a popup article: its HTML body, with the title as display name.
 */
public class PopupContentObject extends SimpleContent<String>
{
}
