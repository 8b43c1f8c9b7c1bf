// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.DispatchResultFragment (vendor SDK served by no
// registry): passes activity results on to the child fragments.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class DispatchResultFragment extends UriFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isAdded()) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
