/*
 * Shows a two-button screen inside a hosting activity. The call button copies the hosting
 * activity's launch extras into an intent for NuanceCallActivity and adds persistChat as true. It
 * then sets the messaging call type to AUDIO, starts that activity and finishes the current one.
 * The exit button tells the hosting activity, through its FragmentPopedListener interface, that
 * the fragment is leaving, and then pops the back stack.
 */
package com.ixnotec.call;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotec.Listener.FragmentPopedListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;

public class NuanceCallSwitchFragment extends Fragment{

    public static final String TAG = NuanceCallSwitchFragment.class.getSimpleName() ;

    // Factory method for creating the fragment with arguments
    public static NuanceCallSwitchFragment getInstance(Bundle args) {
        // Arguments are attached before the fragment is returned, so they are in place before it
        // is added to any fragment manager.
        NuanceCallSwitchFragment fragmentFirst = new NuanceCallSwitchFragment();
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.call_switch_fragment, container, false) ;
        view.findViewById(R.id.btn_call_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent oldIntent = getActivity().getIntent() ;
                Intent intent = new Intent(getActivity(), NuanceCallActivity.class) ;
                // Every extra from the intent that launched the hosting activity is carried over,
                // so the call screen gets the same data.
                intent.putExtras(oldIntent) ;
                intent.putExtra("persistChat", true) ;
                // The shared messaging instance is switched to AUDIO before the new activity
                // starts.
                NuanMessaging.getInstance().setCalltype(NuanMessaging.CALLTYPE.AUDIO);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        // The hosting activity must implement FragmentPopedListener, because the cast throws
        // ClassCastException otherwise.
        view.findViewById(R.id.btn_exit_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentPopedListener)getActivity()).fragmentDetached();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return  view ;
    }
}
