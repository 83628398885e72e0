package com.sollario.reader_sdk.component.object.descriptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds the bundle keys used to pass launch options between reader screens; each constant's string
 * value is the key actually stored, so changing one breaks anything reading the old key.
 */
public class ArgDescriptor {


    public static final String ARG_POPUP = "arg_popup";
    public static final String ARG_READER_FRAG = "arg_reader_fragment";

    public static final String ARG_EDITION = "arg_edition";
    public static final String ARG_CONTENT = "arg_content";
    public static final String ARG_CONTENT_OPTIONS = "arg_content_options";


    /** Optional argument holding the courier id. **/
    public static final String ARG_COURIER_ID = "arg_courier_id";


    /**
     * Optional boolean argument that controls whether popup layouts are displayed
     */
    public static final String ARG_POPUPS = "arg_popups";

    /**
     *  Optional boolean argument that controls whether the Reader displays pages instead of layouts
     */
    public static final String ARG_USE_PAGES = "arg_use_pages";

    public static final String ARG_USE_JSON = "arg_use_json";

    /**
     * The stored key is "arg_viewId", not a form of the constant's name, so readers of this
     * argument must use the constant rather than retype the string.
     */
    public static final String ARG_LAYOUTID = "arg_viewId";
    public static final String ARG_PAGENUM = "arg_pagenum";
    public static final String ARG_PAGE_ID = "arg_pageId";
    public static final String ARG_CONTENT_ID = "arg_contentId";

    public static final String ARG_EDITION_ID = "arg_edition_id";

    /**
     * Optional argument to define which fragment type to launch
     */
    public static final String ARG_FRAGMENT_TYPE = "arg_fragment_type";



    public static final String ARG_FIT_TO_WIDTH = "arg_fit_to_width";

    /**
     * Optional argument, defines whether page should be displayed as double page spread
     */
    public static final String ARG_DUALPAGESPREAD = "arg_double_page_spread";


    /**
     * Optional boolean argument that is used to check whether fragment has been created from the
     * reader
     */
    public static final String ARG_LOADED_FROM_READER = "arg_loadedFromReader";




    /**
     * Optional argument that defines the last modified time of the launched item
     */
    public static final String ARG_LASTMODIFIED = "arg_last_modified";

    /**
     * Used to follow which page the user was viewing when opening a popup view
     */
    public static final String ARG_PARENT_PAGE = "arg_parent_page";


    /**
     * Enables/disables the option to manually load papers
     */
    public static final String ARG_MANUAL_LOAD = "arg_manual_load";

    /**
     * Type of page to display
     */
    public static final String ARG_PAGE_TYPE = "arg_page_type";

    /**
     * These keys have no "arg_" prefix, unlike the rest of the class.
     */
    public static final String PAGEBROWSER_SECTIONS = "pageBrowserSections";
    public static final String PAGEBROWSER_PAGES = "pageBrowserPages";
    public static final String PAGEBROWSER_SELECTED_PAGE = "pageBrowserSelectedPage";
    public static final String PAGEBROWSER_START_PAGE = "pageBrowserStartPage";

    /**
     * Source retention means this annotation is dropped at compile time and cannot be checked by
     * reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArgDef {
    }

    private final String arg;

    /**
     * The key is only stored; nothing in this class reads it back.
     */
    public ArgDescriptor(String arg) {
        this.arg = arg;
    }


}
