package com.rating.feedback;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the outside rating module's feedback panel (not the real library): a RatingBar
 * whose rating, once the user gives it, calls the host activity's RatingFeedback.Listener.
 */
public class FeedbackFragment extends Fragment {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser && getActivity() instanceof RatingFeedback.Listener) {
                ((RatingFeedback.Listener) getActivity()).onFeedbackDone();
            }
        });
        return ratingBar;
    }
}
