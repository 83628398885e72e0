/*
 * Supplies download pages and picks each page's fragment by the runtime type of its content. A
 * ReaderEdition, or any subclass of it, gets a downloaded-editions fragment, and any other item
 * gets a downloaded-pages fragment. Tabs are titled "Editions" at position 0 and "Pages" at every
 * other position.
 */
package com.sollario.psreadersdk.adapter.bookmarks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.popups.PSDownloadedEditionsFragment;
import com.sollario.reader_sdk.fragment.popups.PSDownloadedPagesFragment;

import java.util.Arrays;
import java.util.List;

public class PSDownloadsAdapter extends PSContentAdapter {

    public PSDownloadsAdapter(final FragmentManager fm, final List<IContent> contentList) {
        super(fm, contentList);
    }

    @Override
    public Fragment getNewFragmentInstance(final IContent newInstance) {
        // instanceof is false for null, so a null item falls through to the pages fragment.
        if(newInstance instanceof ReaderEdition){
            return PSDownloadedEditionsFragment.newInstance(newInstance);
        }
        return PSDownloadedPagesFragment.newInstance(newInstance);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> list = Arrays.asList("Editions", "Pages");
        if(position == 0){
            return list.get(0);
        } else {
            return list.get(1);
        }
    }
}
