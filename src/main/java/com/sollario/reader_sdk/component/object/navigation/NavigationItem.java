package com.sollario.reader_sdk.component.object.navigation;

/**
 * An entry of a menu view's own item list (see IMenuContentView#getItemsList).
 */
public class NavigationItem {
}
