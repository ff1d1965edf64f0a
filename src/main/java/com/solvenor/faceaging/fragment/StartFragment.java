/*
 * Shows the start_fragment layout and does nothing else; the factory attaches an empty argument
 * bundle, which onCreate reads and ignores.
 */
package com.solvenor.faceaging.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvenor.faceaging.base.BaseFragment;

import facetechstudio.face.reading.R;

public class StartFragment extends BaseFragment {
    /**
     * Builds the fragment with an empty Bundle, so getArguments returns non-null.
     */
    public static StartFragment newInstance() {
        StartFragment fragment = new StartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
