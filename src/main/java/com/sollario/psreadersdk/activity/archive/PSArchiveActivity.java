/*
 * Shows a grid of a publication's editions, optionally filtered by a date picked in a dialog, and
 * opens a tapped edition in the reader. On each resume, loadArchive resolves the publication id
 * and asks the content manager for the publication. Before that request, mFilterCalendar is
 * formatted into mFilterDate if no filter string is set. The content callback feeds updateList,
 * which merges the editions into mEditions and posts loadAdapter to build or refresh the adapter
 * and grid layout. The date dialog stores picked parts in the mUpdated fields, and its OK button
 * copies them into mFilterCalendar before reloading. Most methods catch Throwable and report it
 * through ReaderManager.reportError instead of letting it escape.
 */
package com.sollario.psreadersdk.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.psreadersdk.R;
import com.sollario.psreadersdk.adapter.archive.PSArchiveAdapter;
import com.sollario.psreadersdk.widget.ItemOffsetDecoration;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.CustomToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.util.PSUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registered with the action manager as an observer, so toolbar actions such as close or the date
 * picker reach handleAction.
 */
public class PSArchiveActivity extends CustomToolbarActivity implements IActionListener {

    /**
     * Used both as the log tag and as the message of every ContentException this screen reports.
     */
    private static final String TAG = "PS_" + PSArchiveActivity.class.getSimpleName();
    protected RecyclerView mRecyclerView;

    protected AlertDialog mDatePickerDialog;
    protected DatePicker mDatePicker;

    /**
     * Filter string sent as ContentOptions.date. When it is empty, loadArchive first rebuilds it
     * from mFilterCalendar, so an empty value means today's date after a clear.
     */
    protected String mFilterDate;
    /**
     * Date the filter string is derived from; showDatePicker also seeds the picker with it when
     * the dialog is first built.
     */
    protected Calendar mFilterCalendar = Calendar.getInstance();

    protected PSArchiveAdapter mDemoAdapter;
    protected List<ReaderEdition> mEditions;
    /**
     * Set by loadArchive(String). Once it is non-empty, loadArchive() reuses it instead of asking
     * the config manager again.
     */
    protected String mPublicationGuid;

    /**
     * Date parts last reported by the picker. The value -1 means not picked, so
     * onPositiveBtnClicked leaves that calendar field unchanged.
     */
    protected int mUpdatedYear = -1;
    protected int mUpdatedMonth = -1;
    protected int mUpdatedDay = -1;

    @Override
    public void setupToolbar() {
        // Header and footer bars are built from the archive section of the config. A failure is
        // reported rather than thrown, so the activity still opens without them.
        super.setupToolbar();
        try {
            //Setup Primary Toolbar
            setupNavBar(getConfigNavBar(), false, true);

            //Setup Footer Toolbar
            setupFooterNavBar(getConfigFooterNavBar(), false, true);
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    protected void doPostOnResume(boolean isNew) {
        // The archive is reloaded on every resume, whatever isNew is, so a returning user sees a
        // fresh list merged by updateList.
        super.doPostOnResume(isNew);
        try{
            // Pairs with disableObserver in onPause. The observer itself is added once in
            // setupComponents and removed in onDestroy.
            mReaderManager.getActionManager().enableObserver(this);
            loadArchive();
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    protected void onPause() {
        try{
            mReaderManager.getActionManager().disableObserver(this);
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            mReaderManager.getActionManager().removeObserver(this);
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.demo_archive_activity;
    }

    /**
     * Returns true once a non-null action has been processed without throwing, even if its name
     * matches no case here. It returns false only for null or when an exception is caught.
     */
    @Override
    public boolean handleAction(Action action) {
        if(action != null) {
            try {
                Action.ActionName name = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                switch (name) {
                    case CLOSE_VIEW: {
                        onBackPressed();
                        Log.d(TAG, "Action: " + name);
                        break;
                    }
                    case OPEN_CUSTOM_VIEW: {
                        if(params != null) {

                            int paramCount = params.size();
                            if (paramCount > 0) {
                                Object value = params.get(Action.ActionParam.CUSTOM_VIEW);
                                // The match is case-insensitive, so "DatePicker" also opens the
                                // dialog. The toolbar is passed only as the source of the dialog's
                                // context.
                                if (value instanceof String && "datePicker".equalsIgnoreCase((String) value)) {
                                    showDatePicker(mToolbar);
                                }
                            }
                        }
                        break;
                    }
                    case NOT_SUPPORTED: {
                        // The action manager decides how to tell the user about an action this
                        // screen cannot perform.
                        mReaderManager.getActionManager().handleNotSupported(this, action);
                        break;
                    }
                }
                return true;
            } catch (Throwable e) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
        }

        return false;
    }

    public void loadArchive(String publicationGuid) {

        try {
            // The id is stored even when it is empty, in which case the next loadArchive() asks
            // the config manager again.
            mPublicationGuid = publicationGuid;

            showProgressBar();

            IContentManager.IContentListener<ReaderPublication> listener = new IContentManager.IContentListener<ReaderPublication>() {
                @Override
                public void deliverContent(ReaderPublication publication) {
                    // Both outcomes of the request are routed back into this activity: a delivered
                    // publication goes to updateList and a failure to onContentException.
                    updateList(publication);
                }

                @Override
                public void failed(ContentException ce) {
                    onContentException(ce);
                }
            };

            // Rebuilds the filter after onDatePickerNeutralBtnSelected emptied it, or on the first
            // load, so a date is always sent.
            if (TextUtils.isEmpty(mFilterDate)) {
                updateSelectedMonth();
            }

            ContentOptions options = new ContentOptions();
            options.uniqueId = publicationGuid;
            options.downloaded = true;
            options.date = mFilterDate;

            // Shows the progress bar first; it is hidden by onContentLoaded, by updateList when
            // nothing can be shown, or stays until the adapter reports loaded.
            mReaderManager.getContentManager().getPublication(options, listener);
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    public void loadArchive() {
        try {
            if (TextUtils.isEmpty(mPublicationGuid)) {
                String guid = mReaderManager.getConfigManager().getUniqueId();
                // A fixed debug id is used only when PSUtils reports a debug build and the config
                // manager gives no id. Otherwise an empty id is passed through.
                if (PSUtils.isDebug() && TextUtils.isEmpty(guid)) {
                    //Debug fallback publication
                    guid = "00000000-0000-0000-0000-000000000000";
                }

                loadArchive(guid);
            } else {
                loadArchive(mPublicationGuid);
            }
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Posting defers the rebuild until the view has processed the new configuration, so
            // the column count, including its resource fallback, is read again.
            mRecyclerView.post(() -> applyLayoutManager());
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Nothing is done here; this screen fetches its content through loadArchive, which
     * doPostOnResume calls.
     */
    @Override
    public void loadContent() {

    }

    @Override
    public void onNavBarLoaded(boolean primary) {

    }

    @Override
    public void onFirstLoad() {

    }

    @Override
    public void onContentLoaded() {
        try{
            // Pairs with showProgressBar in loadArchive and onAdapterItemClicked.
            hideProgressBar();
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void setupNavBarToggle(PSConfigNavigationBar config) {

    }

    @Override
    public void onContentUpdated() {

    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        try{
            // Added once here; resume and pause only enable and disable this registration.
            mReaderManager.getActionManager().addObserver(this);
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    protected PSConfigNavigationBar getConfigNavBar() {
        return getConfig().getArchive().getHeader();
    }

    @Override
    protected PSConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getArchive().getFooter();
    }

    @Override
    protected PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getArchive().getSettings();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // Along with the fixed size, each item gets a double offset on one axis and a quad
            // offset on the other from ItemOffsetDecoration.
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(
                    getResources().getDimensionPixelSize(R.dimen.double_offset),
                    getResources().getDimensionPixelSize(R.dimen.quad_offset),
                    false));
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Merges a new edition list into mEditions. For example, with current [A,B,C] and new [B,C,D],
     * A is removed, B and C are dropped from the incoming list, and D is inserted. The result is
     * then sorted by the editions' natural order and reversed into descending order. Matching uses
     * equals through ArrayMap.containsValue.
     */
    public void updateList(List<ReaderEdition> editions) {
        try {
            if (mEditions != null && editions != null) {

                List<ReaderEdition> removedEditions = new ArrayList<>();
                ArrayMap<Integer, ReaderEdition> newEditions = new ArrayMap<>();

                int newEditionCount = editions.size();
                for (int e = 0; e < newEditionCount; e++) {
                    ReaderEdition edition = editions.get(e);
                    newEditions.put(e, edition);
                }

                int currentEditionCount = mEditions.size();
                for (int e = 0; e < currentEditionCount; e++) {
                    ReaderEdition currentEdition = mEditions.get(e);
                    if (newEditions.containsValue(currentEdition)) {
                        //already present
                        editions.remove(currentEdition);
                    } else {
                        //no longer present
                        removedEditions.add(currentEdition);
                    }
                }

                boolean editionsChanged = false;

                //REMOVE EDITIONS
                for (ReaderEdition edition : removedEditions) {
                    mEditions.remove(edition);
                    editionsChanged = true;
                }

                //ADD EDITIONS
                for (ReaderEdition edition : editions) {
                    mEditions.add(0, edition);
                    editionsChanged = true;
                }

                if (editionsChanged) {
                    // Sorting happens only on the merge path. On the first load, the list is taken
                    // as delivered without reordering.
                    Collections.sort(mEditions);
                    Collections.reverse(mEditions);
                }
            } else {
                // On the first load or a null input, the received list becomes mEditions directly
                // rather than a copy, so later merges change it in place.
                mEditions = editions;
            }

            if (mEditions != null && mEditions.size() > 0) {
                // The adapter is built later on mUiHandler rather than inline. An empty or null
                // list instead ends loading with a toast.
                mUiHandler.post(() -> loadAdapter());
            } else {
                hideProgressBar();
                PSUtils.displayToast(this, "No editions", Toast.LENGTH_LONG);
            }
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    public void updateList(ReaderPublication publication) {
        try{
            // A publication with an empty id is treated as invalid, and its editions are ignored.
            if (!TextUtils.isEmpty(publication.getId())) {
                updateList(publication.getEditions());
            } else {
                hideProgressBar();
                PSUtils.displayToast(this, "Invalid publication", Toast.LENGTH_LONG);
            }
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    protected void applyLayoutManager() {
        try{
            if(mDemoAdapter != null) {
                // The column count comes from archive settings when positive. Otherwise it falls
                // back to the archive_horizontal_count integer resource, so a config value of 0 or
                // less uses that resource.
                int columns = 0;
                PSConfig config = getConfig();
                if (config != null) {
                    PSConfigGenericView archive = config.archive;
                    if (archive != null) {
                        PSConfigGenericViewSettings settings = archive.settings;
                        if(settings != null) {
                            if (settings.columns > 0) {
                                columns = settings.columns;
                            }
                        }
                    }
                }

                if(columns <= 0) {
                    columns = getResources().getInteger(R.integer.archive_horizontal_count);
                }

                // A new manager is set each time, so a changed column count takes effect, and
                // notifyDataSetChanged rebinds the items.
                GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
                mRecyclerView.setLayoutManager(layoutManager);
                mDemoAdapter.notifyDataSetChanged();
            }
        }catch (Resources.NotFoundException e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    protected PSArchiveAdapter getAdapter(List<ReaderEdition> editions, View.OnClickListener clickListener) {
        // The adapter is created once and then reused. On later calls it is given the editions
        // list again, which updateList may have replaced rather than changed.
        if(mDemoAdapter == null) {
            mDemoAdapter = new PSArchiveAdapter(editions, clickListener);
            mRecyclerView.setAdapter(mDemoAdapter);
        } else {
            mDemoAdapter.setItems(editions);
        }

        return mDemoAdapter;
    }

    protected void loadAdapter() {
        try{
            // Every row shares this listener, which reads the row position from the clicked view's
            // tag.
            View.OnClickListener clickListener = view -> onAdapterItemClicked(view);

            //Uses mEditions
            mDemoAdapter = getAdapter(mEditions, clickListener);

            applyLayoutManager();

            // Tells the loader that content is ready. This does not happen when the list was
            // empty, because updateList then never posts loadAdapter.
            if (mContentLoadCallback != null) {
                mContentLoadCallback.loaded(false);
            }
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    protected void onAdapterItemClicked(View v) {
        try {
            // Positions come from the tag_metaPosition tag, not from the view's place in the
            // RecyclerView; a missing or non-Integer tag means the click is ignored.
            Object metaPos = v.getTag(R.id.tag_metaPosition);
            if (metaPos instanceof Integer) {
                int position = (int) metaPos;
                ReaderEdition edition = mEditions.get(position);
                // The reader is opened only when this screen was reached from the reader or the
                // manager uses a single reader instance. Otherwise the click does nothing.
                if (mWasLoadedFromReader || mReaderManager.getUseSingleReaderInstance()) {
                    showProgressBar();
                    ContentOptions options = new ContentOptions();
                    options.layoutId = getTargetLayoutId();
                    mReaderManager.loadReader(this, edition, options, new ReaderLoadListener() {
                        @Override
                        public void failed(ContentException e) {
                            // Both callbacks hide the progress bar shown just before loadReader,
                            // and a failure is also passed to onContentException.
                            hideProgressBar();
                            onContentException(e);
                        }

                        @Override
                        public void loaded() {
                            hideProgressBar();
                        }
                    });
                }
            }
        } catch (Throwable e) {
            try {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }catch (Throwable e1) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e1);
                ReaderManager.reportError(ce);
            }
        }
    }

    /**
     * The edition is loaded into this container. Being protected, a subclass can supply a
     * different one.
     */
    protected int getTargetLayoutId() {
        return R.id.reader_fragment_target;
    }

    protected void showDatePicker(View anchor) {
        try{
            // The dialog and picker are built once and cached, so the picker is seeded from
            // mFilterCalendar only on the first call; later calls just show the same dialog.
            if (mDatePickerDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(anchor.getContext());

                if (mDatePicker == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) anchor.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    mDatePicker = (DatePicker) layoutInflater
                            .inflate(R.layout.dialog_datepicker, null);

                }

                mDatePicker.init(mFilterCalendar.get(Calendar.YEAR), mFilterCalendar
                                .get(Calendar.MONTH),
                        mFilterCalendar.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> {
                            onSelectionDateChanged(view, year, monthOfYear, dayOfMonth);
                        });

                // Caps the picker at the current moment, so no future date can be picked.
                mDatePicker.setMaxDate(System.currentTimeMillis());

                //Hide day selector
                View dayPicker = mDatePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                // The day field is looked up by its platform id. If that lookup finds nothing, the
                // picker keeps its day field visible.
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }

                builder.setView(mDatePicker);

                // Cancel does nothing beyond the dialog's own dismissal.
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

                });
                builder.setNeutralButton(getString(R.string.clear), (dialog, which) -> {
                    onDatePickerNeutralBtnSelected();
                });
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    onPositiveBtnClicked(dialog, which);
                });

                mDatePickerDialog = builder.create();
            }

            mDatePickerDialog.show();
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Only records the parts as the user changes them; nothing is applied until OK is pressed.
     */
    protected void onSelectionDateChanged(DatePicker view, int year,
                                                 int monthOfYear, int dayOfMonth) {
        try {
            mUpdatedDay = dayOfMonth;
            mUpdatedMonth = monthOfYear;
            mUpdatedYear = year;
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    protected void onPositiveBtnClicked(DialogInterface dialog, int which) {
        try{
            // Each part is copied only if it was picked, so unpicked parts keep their previous
            // calendar values.
            if (mUpdatedYear != -1) {
                mFilterCalendar.set(Calendar.YEAR, mUpdatedYear);
            }
            if (mUpdatedMonth != -1) {
                mFilterCalendar.set(Calendar.MONTH, mUpdatedMonth);
            }
            if (mUpdatedDay != -1) {
                mFilterCalendar.set(Calendar.DAY_OF_MONTH, mUpdatedDay);
            }

            // The string is refreshed before loadArchive, because loadArchive rebuilds it only
            // when it is empty.
            updateSelectedMonth();
            loadArchive();
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Resets the filter to an empty string, the calendar to now, and the picked parts to -1
     * without reloading. The next loadArchive then formats today's date as the filter.
     */
    protected void onDatePickerNeutralBtnSelected() {
        try {
            //Clear previous selection
            mFilterDate = "";
            mFilterCalendar = Calendar.getInstance();

            mUpdatedYear = mUpdatedMonth = mUpdatedDay = -1;
        } catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    protected void updateSelectedMonth() {
        try {
            // Produces day/month/two-digit-year text. For example, day 5 of the third month gives
            // "05/03/" followed by the year; the month is printed 1-based even though
            // Calendar.MONTH is 0-based.
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);

            String monthName = myFormat.format(mFilterCalendar.getTime());

            // The field is only assigned when the text differs, ignoring case.
            if (!monthName.equalsIgnoreCase(mFilterDate)) {
                mFilterDate = monthName;
            }
        }catch (Throwable e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }
}
