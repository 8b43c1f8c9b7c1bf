// Stand-in for the IM cloud UI kit dialog io.rong.imkit.widget.ArraysDialogFragment (vendor SDK served by no registry).
package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ArraysDialogFragment extends DialogFragment {
    public interface OnArraysDialogItemListener {
        void OnArraysDialogItemClick(DialogInterface dialog, int which);
    }

    private OnArraysDialogItemListener listener;

    public static ArraysDialogFragment newInstance(String title, String[] items) {
        ArraysDialogFragment f = new ArraysDialogFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putStringArray("items", items);
        f.setArguments(b);
        return f;
    }

    public ArraysDialogFragment setArraysDialogItemListener(OnArraysDialogItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(b.getString("title"))
                .setItems(b.getStringArray("items"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.OnArraysDialogItemClick(dialog, which);
                        }
                    }
                }).create();
    }

    public void show(FragmentManager manager) {
        show(manager, "ArraysDialogFragment");
    }
}
