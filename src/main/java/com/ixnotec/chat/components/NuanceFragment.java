/*
 * Base fragment that resolves a named string resource through Util, falling back to defId.
 */
package com.ixnotec.chat.components;

import androidx.fragment.app.Fragment;

import com.ixnotec.util.Util;

public class NuanceFragment extends Fragment {

    public String getStringResource(String name , int defId) {
        return Util.getStringResource(getActivity(), name, defId);
    }

}
