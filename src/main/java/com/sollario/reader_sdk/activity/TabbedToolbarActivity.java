/*
 * Extends the configurable toolbar activity with a TabLayout. setupViews finds the tab layout and
 * sends tab selection changes to two abstract methods before running the parent's view setup. The
 * header is always built with usesTabs and load set to true, so its items are built once the bar
 * is laid out. The toggle hook is left empty. The two-argument setupNavBar also paints the tab
 * layout with the bar's configured background colour.
 */
package com.sollario.reader_sdk.activity;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Toolbar activity whose navigation bar is bound to the tabs of a TabLayout.
 * Subclasses handle tab selection through {@link #onTabSelected} and {@link #onTabUnselected}.
 */
public abstract class TabbedToolbarActivity extends CustomToolbarActivity {

	//  -------------
	//  Fields
	//  ---------------------------------------------------------------------------------------------
	private static final String TAG = "PS_" + TabbedToolbarActivity.class.getSimpleName();
	//	<editor-fold defaultstate="collapsed" desc="TAB LAYOUT">
	protected TabLayout mTabLayout;
	//	</editor-fold>


	//  -------------
	//  Components
	//  ---------------------------------------------------------------------------------------------
	@Override
	public void setupViews() {
		try {
			// Tabs are optional: if the layout has no tabLayout view, no listener is added.
			mTabLayout = findViewById(R.id.tabLayout);
			if (mTabLayout != null) {
				mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						try {
							// Each callback has its own try, so an exception in a subclass handler
							// is reported without stopping the tab layout.
							TabbedToolbarActivity.this.onTabSelected(tab);
						} catch (Throwable t) {
							onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
						}
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
						try {
							TabbedToolbarActivity.this.onTabUnselected(tab);
						} catch (Throwable t) {
							onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
						}
					}

					// Reselecting the current tab is ignored.
					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}
				});
			}
		} catch (Throwable t) {
			onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
		}
		// Outside the try, so the parent's view setup and theme update run even if tab wiring
		// fails.
		super.setupViews();
	}

	@Override
	protected void setupHeader() {
		try {
			//  Find view
			if (mNavigationBar == null) {
				mNavigationBar = findViewById(R.id.navigationBar);
			}
			//  Validate config
			PSConfigNavigationBar navBar = getConfigNavBar();
			if (navBar != null) {
				// Unlike the parent, usesTabs and load are true, so a layout listener builds the
				// items; the parent's onCreate call on the bar is not made here.
				setupNavBar(navBar, false, true,  true);
			} else {
				//  No config, mark as loaded and hide the nav bar
				mNavigationBar.setLoaded(true);
				// Hidden without overlay, regardless of the reader's overlay setting.
				hideNavBar(false);
			}
		} catch (Throwable t) {
			onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
		}
	}

	@Override
	public void setupNavBarToggle(final PSConfigNavigationBar navBar) {
		//  do nothing...
	}

	//  -------------
	//  Listeners
	//  ---------------------------------------------------------------------------------------------
	//	<editor-fold defaultstate="collapsed" desc="TAB LAYOUT">
	@Override
	public void setupNavBar(final PSConfigNavigationBar navBar, final boolean load) {
		// Only this two-argument path colours the tabs; setupHeader uses the four-argument form.
		super.setupNavBar(navBar, load);

		if(navBar != null) {
			try {
				if (mTabLayout != null && navBar.settings != null) {
					// Matches the tab strip to the nav bar's configured background colour.
					mTabLayout.setBackgroundColor(navBar.settings.backgroundColor);
				}
			} catch (Throwable t) {
				onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
			}
		}
	}

	public abstract void onTabSelected(TabLayout.Tab tab);

	public abstract void onTabUnselected(TabLayout.Tab tab);
	//	</editor-fold>
}
