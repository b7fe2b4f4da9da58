/*
 * Base dialog fragment that looks up a named string resource through Util, with defId as the
 * fallback.
 */
package com.ixnotec.chat.components;

import androidx.fragment.app.DialogFragment;

import com.ixnotec.util.Util;

class NuanceDialogFragment extends DialogFragment {

    String getStringResource(String name, int defId) {
        return Util.getStringResource(getActivity(), name, defId);
    }

}
