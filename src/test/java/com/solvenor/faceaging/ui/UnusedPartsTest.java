/*
 * Robolectric checks of ShareDialog and StartFragment outside their own screens: MenuActivity only
 * hosts the dialog's window, and a bare FragmentActivity hosts the fragment.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvenor.faceaging.fragment.StartFragment;
import com.solvenor.faceaging.wiget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import facetechstudio.face.reading.R;

/** ShareDialog and StartFragment, which no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPartsTest {

    @Test
    public void shareDialogRowsRunTheirListenerAndDismiss() {
        MenuActivity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] rows = {R.id.ln_share_insta, R.id.ln_share_facebook, R.id.ln_share_others};
        // A new dialog and a fresh click list per row, so each round shows that only the tapped
        // row's listener ran and that the tap closed the dialog.
        for (int row : rows) {
            List<Integer> clicked = new ArrayList<>();
            ShareDialog.create(host)
                    .setInstaClickListener(v -> clicked.add(R.id.ln_share_insta))
                    .setFacebookClickListener(v -> clicked.add(R.id.ln_share_facebook))
                    .setOthersClickListener(v -> clicked.add(R.id.ln_share_others))
                    .show();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(row).performClick();
            // Runs anything the click posted, such as the dismiss, before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(row), clicked);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void startFragmentShowsItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StartFragment fragment = StartFragment.newInstance();
        // commitNow attaches synchronously, so the view exists when the asserts run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.isViewCreated());
        // The fragment's root view is expected to be the TextView itself, showing the hint.
        assertEquals(host.getString(R.string.start_hint), ((TextView) fragment.getView()).getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().getVisibility());
    }
}
