package com.rating.feedback;

/**
 * Stand-in for the outside rating module's callback holder (not the real library).
 */
public class RatingFeedback {

    /** Implemented by the activity that hosts FeedbackFragment. */
    public interface Listener {
        void onFeedbackDone();
    }
}
