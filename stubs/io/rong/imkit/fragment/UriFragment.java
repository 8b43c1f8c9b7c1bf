// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.UriFragment (vendor SDK served by no registry):
// a fragment driven by a rong:// URI (its arguments, else the hosting activity's intent data).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class UriFragment extends Fragment implements android.os.Handler.Callback {
    public static final String RONG_URI = "RONG_URI";
    private Uri mUri;

    public void setUri(Uri uri) {
        mUri = uri;
        if (!isAdded()) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            args.putParcelable(RONG_URI, uri);
            try {
                setArguments(args);
            } catch (IllegalStateException ignored) {
                // already attached: the field holds it
            }
        }
        if (isAdded()) {
            initFragment(uri);
        }
    }

    public Uri getUri() {
        if (mUri == null && getArguments() != null) {
            mUri = getArguments().getParcelable(RONG_URI);
        }
        if (mUri == null && getActivity() != null && getActivity().getIntent() != null) {
            mUri = getActivity().getIntent().getData();
        }
        return mUri;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Uri uri = getUri();
        if (uri != null) {
            initFragment(uri);
        }
    }

    /** The kit's fragments take messages of their own handler; none by default. */
    @Override
    public boolean handleMessage(android.os.Message message) {
        return false;
    }

    /** Called once the URI is known and the fragment is attached. */
    protected void initFragment(Uri uri) {
    }
}
