/*
 * Supplies content pages as bookmark fragments, each built from one IContent through
 * PSBookmarksFragment.newInstance, and titles the tabs. Position 0 is titled "Edition" and every
 * other position, including a negative or out-of-range one, is titled "All Editions". The page
 * type is fixed at construction, and the two-argument constructor sets it to "normal".
 */
package com.sollario.psreadersdk.adapter.bookmarks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.PSContentAdapter;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.fragment.popups.PSBookmarksFragment;

import java.util.Arrays;
import java.util.List;

public class PSBookmarksAdapter extends PSContentAdapter {

    protected final String mPageType ;

    public PSBookmarksAdapter(final FragmentManager fm, final List<IContent> contentList) {
        super(fm, contentList);
        mPageType = "normal";
    }

    public PSBookmarksAdapter(final FragmentManager fm, final List<IContent> contentList, final String pageType) {
        super(fm, contentList);
        mPageType = pageType;
    }


    @Override
    public Fragment getNewFragmentInstance(IContent newInstance) {
        return PSBookmarksFragment.newInstance(newInstance);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> list = Arrays.asList("Edition", "All Editions");
        if(position == 0){
            return list.get(0);
        } else {
            return list.get(1);
        }
    }
}
