package com.sollario.reader_sdk.component.action;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;

import java.util.HashMap;
import java.util.Map;

/**
 * An action fired by a config item or by the SDK itself, with its parameters.
 */
public class Action
{
    private static final String SOURCE_CONFIG = "config";

    /**
     * The actions; each has the name that a config file gives it.
     */
    public enum ActionName
    {
        CLOSE_MENU("closeMenu"),
        CLOSE_VIEW("closeView"),
        DO_SEARCH("doSearch"),
        EDITION_LOADED("editionLoaded"),
        GOTOPAGE("gotoPage"),
        OPEN_CUSTOM_VIEW("openCustomView"),
        OPEN_EMAIL("openEmail"),
        OPEN_MEDIA_OBJ("openMediaObject"),
        OPEN_NEXT_PAGE("openNextPage"),
        OPEN_PAGEBROWSER("openPageBrowser"),
        OPEN_POPUP("openPopup"),
        OPEN_PREVIOUS_PAGE("openPreviousPage"),
        OPEN_URI("openUri"),
        ORIENTATION_CHANGED("orientationChanged"),
        PAGE_CHANGED("pageChanged"),
        PAGEBROWSER_VISBILITY_CHANGED("pageBrowserVisibilityChanged"),
        SECTION_SELECTED("sectionSelected"),
        TOGGLE_PAGEBROWSER("togglePageBrowser"),
        NOT_SUPPORTED("notSupported");

        private final String mConfigName;

        ActionName(final String configName)
        {
            mConfigName = configName;
        }

        public String getConfigName()
        {
            return mConfigName;
        }

        /**
         * The action with the given config name, in any letter case; NOT_SUPPORTED when there is
         * none.
         */
        public static ActionName fromConfigName(final String configName)
        {
            for (ActionName name : values()) {
                if (name.mConfigName.equalsIgnoreCase(configName)) {
                    return name;
                }
            }
            return NOT_SUPPORTED;
        }
    }

    /**
     * The parameters; a config action's "params" keys are their names in camel case (e.g.
     * "customView"), in any letter case.
     */
    public enum ActionParam
    {
        BUTTON_CALL,
        CUSTOM_VIEW,
        EMAIL,
        MEDIA_OBJECT,
        MIME_TYPE,
        ORIENTATION,
        PAGE_NUM,
        PAGE_NUM_LABEL,
        POPUP_ID,
        QUERY,
        SECTION_NAME,
        URI,
        VISIBILITY;

        static ActionParam fromConfigName(final String configName)
        {
            for (ActionParam param : values()) {
                if (param.name().replace("_", "").equalsIgnoreCase(configName)) {
                    return param;
                }
            }
            return null;
        }
    }

    private ActionName mName;
    private String mSource;
    private final HashMap<ActionParam, Object> mParams = new HashMap<>();

    public Action()
    {
    }

    public Action(final ActionName name, final String source)
    {
        mName = name;
        mSource = source;
    }

    public Action(final ActionName name, final String source, final ActionParam param, final Object value)
    {
        this(name, source);
        addParam(param, value);
    }

    /**
     * The action a config item fires: its name maps to the ActionName with that config name
     * (unknown names become NOT_SUPPORTED), and its params to the ActionParams they name (unknown
     * keys are dropped).
     */
    public Action(final PSConfigAction configAction)
    {
        this(ActionName.fromConfigName(configAction.name), SOURCE_CONFIG);
        if (configAction.params != null) {
            for (Map.Entry<String, Object> entry : configAction.params.entrySet()) {
                ActionParam param = ActionParam.fromConfigName(entry.getKey());
                if (param != null) {
                    addParam(param, entry.getValue());
                }
            }
        }
    }

    public ActionName getName()
    {
        return mName;
    }

    public void setName(final ActionName name)
    {
        mName = name;
    }

    public HashMap<ActionParam, Object> getParams()
    {
        return mParams;
    }

    public void addParam(final ActionParam param, final Object value)
    {
        mParams.put(param, value);
    }

    @Override
    public String toString()
    {
        return "Action{" + mName + " from " + mSource + ", " + mParams + "}";
    }
}
