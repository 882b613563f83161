/*
 * Shows one day's sessions in an expandable list and sends a click on a selectable session either
 * to the parent ProgramFrag's detail pane (two-pane) or to SessionActivity. newInstance puts the
 * sessions and the pane flag into the arguments, which onViewCreated reads back. The ProgramFrag
 * reference is set directly on the instance and is not part of the arguments, so a fragment
 * recreated by the system has none until setProgramFrag is called again. Scrolling the list also
 * switches the parent's swipe-to-refresh on or off.
 */
package com.taldavel.android.events.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.SessionActivity;
import com.taldavel.android.events.lib.adapters.ProgramExpandListAdapter;
import com.taldavel.android.events.lib.model.Session;
import com.taldavel.android.events.lib.utils.Analytics;

import java.util.ArrayList;

public class ProgramDayFrag extends Fragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private ArrayList<Session> daySessions;
    private ExpandableListView programListView;
    private ProgramExpandListAdapter adapter;
    private boolean isTwoPane = false;
    private ProgramFrag programFrag;

    /**
     * The sessions travel as a Serializable in the arguments. The parent reference is set on this
     * instance only.
     */
    public static ProgramDayFrag newInstance(ArrayList<Session> daySessions,boolean isTwoPane, ProgramFrag programFrag){
        ProgramDayFrag frag = new ProgramDayFrag();
        Bundle bundle  = new Bundle();
        bundle.putSerializable("daySessions",daySessions);
        bundle.putBoolean("isTwoPane",isTwoPane);
        frag.setArguments(bundle);
        frag.setProgramFrag(programFrag);
        return frag;
    }

    public void setProgramFrag(ProgramFrag programFrag) {
        this.programFrag = programFrag;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on return to the screen, so changes made elsewhere to the shared
        // session objects are shown.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }

        String screenName = getActivity().getClass().getSimpleName() + "/" + this.getClass().getSimpleName();
        Analytics.sendScreenView(screenName, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_program_day, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();

        // Without arguments, daySessions keeps whatever setDaySessions stored, possibly null, and
        // the adapter is built from that.
        if (b != null) {
            daySessions = (ArrayList<Session>) b.getSerializable("daySessions");
            isTwoPane = b.getBoolean("isTwoPane");
        }

        adapter = new ProgramExpandListAdapter(getActivity(), daySessions);

        programListView = (ExpandableListView) view.findViewById(R.id.program_list_view);

        programListView.setOnChildClickListener(this);
        programListView.setOnGroupClickListener(this);
        programListView.setGroupIndicator(null);
        programListView.setAdapter(adapter);

        programListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (programFrag!=null && programFrag.getSwipeRefreshLayout() != null) {
                    if (firstVisibleItem == 0 && !ProgramFrag.isSearchResultView) {
                        programFrag.getSwipeRefreshLayout().setEnabled(true);
                    } else {
                        programFrag.getSwipeRefreshLayout().setEnabled(false);
                    }
                }
            }
        });

        // The pane flag is applied after setAdapter, but on the same adapter instance.
        if (isTwoPane) {
            adapter.setTwoPane(true);
        }
    }


    /**
     * Selects and opens the first selectable session. This needs onViewCreated to have run
     * (adapter) and a parent set with setProgramFrag. With no selectable session it does nothing.
     */
    public void setFirstSelectedSession(){
        int pos = getFirstSelectableSession(daySessions);
        if (pos!=-1){
            Session session = daySessions.get(pos);
            adapter.setSelectedGroup(pos);
            adapter.notifyDataSetChanged();
            programFrag.setSessionDetail(session);
        }
    }

    /**
     * Returns the index of the first selectable session, or -1 for null or when none is
     * selectable. For [not selectable, selectable, selectable] it returns 1.
     */
    private int getFirstSelectableSession(ArrayList<Session> daySessions){

        int i = 0;

        if (daySessions!=null){
            for (Session s: daySessions){

                if (s.isSelectable()){
                    return i;
                }

                i++;
            }
        }

        return -1;
    }


    /**
     * Always returns true, so the list's own expand/collapse on group click never runs. Clicks on
     * sessions that are not selectable do nothing.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Session session = (Session) adapter.getGroup(groupPosition);
        if (session.isSelectable()) {

            if (isTwoPane) {
                programFrag.setSessionDetail(session);
                adapter.setSelectedGroup(groupPosition);
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(getContext(), SessionActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("session", session);
                intent.putExtras(b);
                startActivity(intent);
            }
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The child is marked as a thread and recorded as selected in both modes. The list is only
        // redrawn in two-pane mode, because otherwise a new activity takes over.
        Session s = (Session)adapter.getChild(groupPosition, childPosition);
        s.setThread(true);

        adapter.setSelectedGroup(groupPosition);
        adapter.setSelectedChild(childPosition);

        if (isTwoPane){
            programFrag.setSessionDetail(s);
            adapter.notifyDataSetChanged();
        }
        else {
            Intent intent = new Intent(getContext(), SessionActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("session", s);
            intent.putExtras(b);
            startActivity(intent);
        }

        return true;
    }

    public ArrayList<Session> getDaySessions() {
        return daySessions;
    }

    public void setDaySessions(ArrayList<Session> daySessions) {
        this.daySessions = daySessions;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key/value pair, so the saved state bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public ProgramExpandListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ProgramExpandListAdapter adapter) {
        this.adapter = adapter;
    }

}
