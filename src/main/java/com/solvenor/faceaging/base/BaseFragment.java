/*
 * Tracks whether the fragment's view exists with a flag that onViewCreated sets and onDestroyView
 * clears, and offers an empty onReady hook for subclasses.
 */
package com.solvenor.faceaging.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment that knows whether its view exists, with onReady for the work that needs it.
 */
public abstract class BaseFragment extends Fragment {
    private boolean viewCreated;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so isViewCreated already reads false while the teardown runs.
        viewCreated = false;
        super.onDestroyView();
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public void onReady() {
    }
}
