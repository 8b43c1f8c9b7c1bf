/*
 * Keeps its own copy of a file list, shows each file's name in a row, and passes taps on the row
 * body and on its delete button to one listener. A row tap hands over the file, but a delete hands
 * over only a position. The listener must therefore remove that index from any list it keeps in
 * parallel with this one and then call removeData.
 */
package com.lorsalin.module.crash_module.module;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalin.module.crash_module.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrashAdapter extends RecyclerView.Adapter<CrashAdapter.CrashViewHolder> {
    /**
     * The constructor and notifyData copy the given elements into this list, so later changes to
     * the caller's list don't show here.
     */
    private List<File> mDataSource = new ArrayList<>();
    private OnClickItemListener mOnClickItemListener;

    public CrashAdapter(List<File> files) {
        mDataSource.addAll(files);
    }

    /**
     * Replaces the whole contents and redraws every row.
     */
    public void notifyData(List<File> files) {
        mDataSource.clear();
        mDataSource.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Changes only the data. The caller is responsible for notifying the RecyclerView.
     */
    public void removeData(int index) {
        mDataSource.remove(index);
    }

    @NonNull
    @Override
    public CrashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crash_view, parent, false);
        return new CrashViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull final CrashViewHolder holder, int position) {
        final File file = mDataSource.get(position);
        holder.dataBind(file);
        // The listeners are set again on each bind because a holder is reused for other positions.
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.onClickItem(file);
                }
            }
        });

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItemListener != null) {
                    // The position is read when the click happens, not taken from the captured
                    // bind position, because removing earlier rows shifts this row.
                    mOnClickItemListener.onClickDelete(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * Receives row taps: onClickItem gets the bound file, and onClickDelete gets the row's current
     * position.
     */
    public interface OnClickItemListener {
        void onClickItem(File file);

        void onClickDelete(int index);
    }

    static class CrashViewHolder extends RecyclerView.ViewHolder {
        private TextView mFileName;
        Button mDelete;
        LinearLayout mContent;

        public CrashViewHolder(View itemView) {
            super(itemView);
            mFileName = itemView.findViewById(R.id.tv_file_name);
            mDelete = itemView.findViewById(R.id.btn_delete);
            mContent = itemView.findViewById(R.id.ll_content);
        }

        public void dataBind(File file) {
            // A null file, or one that no longer exists on disk, such as one renamed after
            // listing, shows the text "no-null" instead of a name.
            if (file != null && file.exists()) {
                mFileName.setText(file.getName());
            } else {
                mFileName.setText("no-null");
            }
        }
    }
}
