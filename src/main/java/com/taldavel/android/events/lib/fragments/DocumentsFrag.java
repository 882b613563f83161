/*
 * Loads the document list for the current conference or catalogue and shows it in a pinned-section
 * list. A tapped document is downloaded and then opened with a view intent. The Rx request starts
 * in onCreate and delivers its result on the main thread. populateView hands the adapter any
 * documents already loaded, and updateDocuments hands it those that arrive later. The sort choice
 * ("document" or "pdf") lives in the app's private shared preferences and goes to the adapter
 * together with the items. onDestroy drops the subscription.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.adapters.DocumentsListAdapter;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.task.DownloadFileTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.views.PinnedSectionListView;
import com.taldavel.android.events.lib.webservice.requests.documents.DocumentsRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DocumentsFrag extends CustomFrag {

    private DocumentsListAdapter adapter;
    /**
     * Copy of the last successful result, or null until the request succeeds; populateView and
     * updateDocuments skip the adapter while it is null.
     */
    private ArrayList<Document> documents;
    /**
     * Sort key handed to the adapter: empty when no preference is stored, otherwise "document" or
     * "pdf" as set by the options menu.
     */
    private String sortType;
    /**
     * Replaced with a fresh listener on every tap, so it only ever refers to the latest download.
     */
    private DownloadFileOnCompleteImpl onDownloadComplete;
    private DocumentsRequest documentsRequest;
    /**
     * Kept so onDestroy can unsubscribe and stop callbacks from reaching a destroyed fragment.
     */
    private Subscription documentsSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before fetchDocuments so sortType is already loaded when the first result reaches
        // the adapter.
        configSortMenu();
        setHasOptionsMenu(true);
        // The catalogue flag and the conference id are both taken for the same isForCatalog()
        // value, so the request and the id always target the same scope.
        documentsRequest = new DocumentsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()));
        fetchDocuments();
    }

    @Override
    void populateView(View v) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockRightDrawer();
        }
        adapter = new DocumentsListAdapter(context, R.layout.item_document_row);
        // Documents may already be loaded when the view is rebuilt, for example after returning
        // from the back stack, so the new adapter is filled right away.
        if (documents != null) {
            adapter.setItems(documents, sortType);
            adapter.notifyDataSetChanged();
        }
        PinnedSectionListView listview = (PinnedSectionListView) v
                .findViewById(R.id.documents_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                Document doc = adapter.getDocumentAt(pos);
                // Positions for which the adapter returns no document are ignored.
                if (doc != null) {
                    onDownloadComplete = new DownloadFileOnCompleteImpl();
                    DownloadFileTask task = new DownloadFileTask(context, true);
                    task.setOnCompleteListener(onDownloadComplete);
                    task.execute(doc.getUrl());
                }
            }
        });

        listview.setAdapter(adapter);
    }

    protected void configSortMenu() {
        // check shared preferences and load the presets.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // Missing key yields "", which the adapter receives as the sort type until the user picks
        // one.
        sortType = prefs.getString("documents_sort_type", "");
    }

    private void saveSortType() {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so the choice is on disk before the
        // menu click returns.
        prefs.edit().putString("documents_sort_type", sortType).commit();
    }

    private void fetchDocuments() {
        // Shown here and hidden in updateDocuments on success, or in the error callback on
        // failure.
        context.setSupportProgressBarIndeterminateVisibility(true);
        documentsSubscription = documentsRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Document>>() {
            @Override
            public void call(List<Document> result) {
                // The result is copied into this fragment's own list before being handed to the
                // adapter.
                documents = new ArrayList<>(result);
                updateDocuments();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure a log entry is written, the progress indicator is hidden, and the
                // list keeps whatever it showed before.
                context.setSupportProgressBarIndeterminateVisibility(false);
                Log.e("Documents", "Could't load documents", throwable);
            }
        });


    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_documents,
                container, false);
        populateView(v);
        return v;
    }

    private void openDocIntent(Uri data) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The extension comes from the URI path, e.g. ".../report.pdf" gives "pdf" and then
        // "application/pdf"; an unknown or missing extension leaves type null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(data.getPath());
        String type = map.getMimeTypeFromExtension(ext);

        // Falls back to the wildcard so the chooser can still offer any viewer.
        if (type == null) type = "*/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving viewer read the downloaded file's URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, type);
        // Starting an activity from a detached fragment would throw, so both a detached fragment
        // and a missing handler end in the "app not available" toast.
        if (isAdded() && intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity; any other activity makes this cast throw.
        context = (com.taldavel.android.events.lib.activities.MainActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.documents_actions, menu);
        initSearchItem(context, menu, adapter);
        final MenuItem sortByDocuments = menu.findItem(R.id.by_document);
        sortByDocuments
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each sort item sets the key, rebuilds the adapter's section indexes for
                        // that key, refreshes the list, checks itself and persists the choice.
                        sortType = "document";
                        adapter.setSortType(sortType);
                        adapter.generateDocumentsIndexes();
                        adapter.notifyDataSetChanged();
                        sortByDocuments.setChecked(true);
                        saveSortType();
                        // Returning false leaves the click unconsumed, so the normal options-item
                        // handling still runs.
                        return false;
                    }
                });

        final MenuItem sortByPdf = menu.findItem(R.id.by_pdf);
        sortByPdf
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        sortType = "pdf";
                        adapter.setSortType(sortType);
                        adapter.generatePdfIndexes();
                        adapter.notifyDataSetChanged();
                        sortByPdf.setChecked(true);
                        saveSortType();
                        return false;
                    }
                });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Success path: hides the progress indicator and rebinds the adapter with the current sort
     * type.
     */
    private void updateDocuments() {
        context.setSupportProgressBarIndeterminateVisibility(false);
        if (documents != null) {
            adapter.setItems(documents, sortType);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private class DownloadFileOnCompleteImpl implements
            DownloadFileTask.OnLoadCompleteListener {

        @Override
        public void onComplete(Uri path) {
            openDocIntent(path);
        }

        @Override
        public void onFailure(String code, String message) {
            // Failures without a message are silent; otherwise the message is shown as a long
            // toast.
            if (message != null && !message.equals("")) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen name such as "MainActivity/DocumentsFrag", combining the host and fragment class
        // names.
        String screenName = getActivity().getClass().getSimpleName() + "/"
                + getClass().getSimpleName();
        Analytics.sendScreenView(screenName, context);
    }

    @Override
    public void onDestroy() {
        if (documentsSubscription != null) {
            documentsSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
