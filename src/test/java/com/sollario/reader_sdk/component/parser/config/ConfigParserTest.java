/*
 * Checks, under Robolectric, that the config parsers build the PSConfig tree the config manager
 * answers from, and that bad entries are logged and dropped without failing the rest of the parse.
 * setUp creates a ReaderManager, and the tests then reach the parser and config managers only
 * through ReaderManager's static getters. Every parse goes through the helper below, which hands a
 * parser and text to the parser manager. The log checks depend on ShadowLog being cleared just
 * before the parse. Otherwise entries left by earlier work could satisfy them.
 */
package com.sollario.reader_sdk.component.parser.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest
{
    private ReaderManager mReaderManager;

    @Before
    public void setUp() throws Exception
    {
        // The constructor is fetched by reflection and made accessible, so the test can call it
        // whatever its access modifier is; the Robolectric application serves as its Context.
        Constructor<ReaderManager> constructor = ReaderManager.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        mReaderManager = constructor.newInstance((Context) RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the parser as Object and casts it to IParser, so each test can pass any concrete
     * parser. The third argument is always null here. Callers cast the Object result, which is
     * null for text that is not a config (see the HTML case below).
     */
    private Object parse(final Object parser, final String text)
    {
        return ReaderManager.getParserManager().parse((com.sollario.reader_sdk.component.parser.IParser) parser, text, null);
    }

    private static String read(final String path) throws Exception
    {
        // The path is resolved against the working directory, so these tests need the module root
        // as their working directory to find both src/main/assets and stubs/server-data.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void sampleConfigParsesAndTheConfigManagerAnswersFromIt() throws Exception
    {
        IConfigManager configManager = ReaderManager.getConfigManager();
        // As PSContentManager.getConfig does: the default item state first, then the config.
        configManager.setDefaultConfigItemState((PSConfigItemState) parse(new ConfigItemStateParser(), read("src/main/assets/defaultState.json")));
        // The sample file is read straight from disk, not fetched from the content server, so any
        // {baseUrl} placeholder in it stays literal; the server replaces that only in its config
        // answer.
        PSConfig config = (PSConfig) parse(new ConfigParser(), read("stubs/server-data/config.json"));
        configManager.setCurrentConfig(config);

        assertEquals("coastal-evening-gazette", configManager.getUniqueId());
        assertTrue(configManager.shouldShowSearchSuggestions());
        // The reader's background is the int the screens read through the view settings type.
        PSConfigGenericViewSettings readerSettings = configManager.getReaderSettings();
        // parseColor with six hex digits sets the alpha to FF, so the expected int is 0xFFEEEEEE.
        assertEquals(Color.parseColor("#EEEEEE"), readerSettings.backgroundColor);
        assertEquals(12, configManager.getReaderNavBarHeaderRadius().bottomLeft);
        assertFalse(configManager.getReaderFooter().settings.isHeader);

        // Item states: SELECTED inherits the DEFAULT's action; both inherit the default state's size.
        PSConfigItem pages = configManager.getReaderNavBarItems().right.get(0);
        PSConfigItemState selected = pages.getState(ITEM_STATE.SELECTED);
        assertEquals("Hide pages", selected.label);
        assertEquals("openPageBrowser", selected.action.name);
        // The selected state's own textColor (0xFFFFEB3B) wins, while its missing action is taken
        // from DEFAULT; the next line shows DEFAULT keeps its own white.
        assertEquals(Color.parseColor("#FFEB3B"), selected.textColor);
        assertEquals(Color.WHITE, pages.getState(ITEM_STATE.DEFAULT).textColor);
        assertEquals(15, selected.fontSize);
        assertEquals(2, configManager.getMenu().items.items.size());
        assertNotNull(configManager.getReaderFloatingMenu().fab);

        // Archive: settings, and the date picker action with its parameter.
        assertEquals(2, config.getArchive().getSettings().columns);
        PSConfigItem calendar = config.getArchive().getHeader().items.right.get(0);
        assertEquals("datePicker", calendar.getState(ITEM_STATE.DEFAULT).action.params.get("customView"));

        PSConfigNavigationBar search = config.getSearch().getHeader();
        assertEquals("search", search.items.middle.get(0).type);
        assertEquals(Color.parseColor("#FF6F00"), search.settings.tabBarSettings.mHairlineColor);
        assertEquals("pageNumberSpinner", config.getPageBrowser().getHeader().items.right.get(0).type);
        assertEquals(PSConfigItemState.DisplayOrientationOption.PORTRAIT, config.getPageBrowser().getHeader().items.middle.get(0).getState(ITEM_STATE.DEFAULT).phoneDOO);

        // Each image URL once.
        assertEquals(4, config.getCachableImages().size());
    }

    @Test
    public void badColourAndUnknownStateAreReportedAndSkipped()
    {
        ShadowLog.clear();
        // One archive header item with three states. The default state has a colour that is not
        // hex and an action name that no action matches; "sideways" is not a known state; selected
        // is plain. The config also has a search section with three columns and no reader section
        // at all.
        String text = "{\"archive\": {\"navigationBar\": {\"items\": {\"left\": [{\"states\": {"
                + "\"default\": {\"label\": \"Back\", \"textColor\": \"#nothex\", \"action\": {\"name\": \"noSuchAction\"}},"
                + "\"sideways\": {\"label\": \"?\"},"
                + "\"selected\": {\"label\": \"On\"}}}]}}},"
                + "\"search\": {\"settings\": {\"columns\": 3}}}";

        PSConfig config = (PSConfig) parse(new ConfigParser(), text);

        PSConfigItem item = config.getArchive().getHeader().items.left.get(0);
        // Two states remain: default and selected are kept and "sideways" is dropped.
        assertEquals(2, item.getStates().size());
        PSConfigItemState state = item.getState(ITEM_STATE.DEFAULT);
        assertEquals("Back", state.label);
        // The bad colour leaves textColor at the int default 0, while the label from the same
        // state still parses.
        assertEquals(0, state.textColor);
        assertEquals("On", item.getState(ITEM_STATE.SELECTED).label);
        // The unknown name survives parsing and only becomes NOT_SUPPORTED when an Action is built
        // from it.
        assertEquals(Action.ActionName.NOT_SUPPORTED, new Action(state.action).getName());
        assertEquals(3, config.getSearch().getSettings().columns);
        // A section absent from the JSON gives null, not an empty section.
        assertNull(config.getReader());

        // The bad colour must be logged under the source "IStylingManager" and the unknown state
        // under ConfigItemParser's simple name; reported below defines what counts as logged.
        assertTrue(reported("IStylingManager"));
        assertTrue(reported(ConfigItemParser.class.getSimpleName()));
        // Text that is not JSON yields null from the parse instead of an exception.
        assertNull(parse(new ConfigParser(), "<html>not a config</html>"));
    }

    @Test
    public void itemStatesWithoutDefaultAreKept()
    {
        // A states object holding only "selected" still gives an item whose selected state can be
        // read.
        PSConfigItem item = (PSConfigItem) parse(new ConfigItemParser(), "{\"states\": {\"selected\": {\"label\": \"On\"}}}");
        assertEquals("On", item.getState(ITEM_STATE.SELECTED).label);
    }

    @Test
    public void parserReusedAfterXmlDropsTheXml()
    {
        ConfigItemStateParser parser = new ConfigItemStateParser();
        // The first call puts this parser instance into XML mode; the second, with JSON on the
        // same instance, must clear both the flag and the stored XML.
        parser.parse("<state/>");
        parser.parse("{\"label\": \"On\"}");
        // Reads package-level fields directly, which works because the test shares the parser's
        // package.
        assertFalse(parser.mParsingXML);
        assertNull(parser.mXmlString);
    }

    private static boolean reported(final String source)
    {
        // Counts only ERROR entries under the tag equal to ReaderManager's simple name whose
        // message starts with the source and a colon and whose throwable is an
        // IllegalArgumentException.
        return ShadowLog.getLogsForTag(ReaderManager.class.getSimpleName()).stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith(source + ":") && log.throwable instanceof IllegalArgumentException);
    }
}
