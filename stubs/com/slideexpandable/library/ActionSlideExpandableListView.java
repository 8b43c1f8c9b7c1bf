// Stand-in for ActionSlideExpandableListView of the slide-expandable list library (here under the
// package com.slideexpandable.library), which no registry serves. A ListView whose rows may hold a
// view with id "expandable_toggle_button": a click on it shows or hides the row's view with id
// "expandable", as the library does (without its slide animation). Rows without them are plain rows.
package com.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
    }

    private class ExpandableAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;
        private final SparseBooleanArray open = new SparseBooleanArray();
        private final int toggleId;
        private final int expandableId;

        ExpandableAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            Context context = getContext();
            toggleId = context.getResources().getIdentifier("expandable_toggle_button", "id", context.getPackageName());
            expandableId = context.getResources().getIdentifier("expandable", "id", context.getPackageName());
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = wrapped.getView(position, convertView, parent);
            if (view == null || toggleId == 0 || expandableId == 0) {
                return view;
            }
            View toggle = view.findViewById(toggleId);
            final View target = view.findViewById(expandableId);
            if (toggle != null && target != null) {
                target.setVisibility(open.get(position) ? View.VISIBLE : View.GONE);
                toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row keeps its own open flag here, so several rows can stay expanded
                        // at once; the library's adapter closes the previously opened row when
                        // another one opens.
                        boolean show = !open.get(position);
                        open.put(position, show);
                        target.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty();
        }
    }
}
