package com.sollario.reader_sdk.fragment.pagebrowser;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

import java.util.List;

/**
 * A fragment that browses the pages of an edition.
 */
public interface IPageBrowserFragment {

    /**
     * @return whether the pages' content is ready to show
     */
    boolean decrypt();

    List<BaseReaderPage> getPages();
}
