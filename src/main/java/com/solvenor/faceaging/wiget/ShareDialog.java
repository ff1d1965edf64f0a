/*
 * Builds a share dialog with three choices; each tap runs a caller-supplied listener and then
 * dismisses the dialog. create makes a new instance, stores it statically, inflates the layout and
 * binds it with ButterKnife. The setters return that stored instance for chaining. show builds a
 * fresh AlertDialog from the same builder each time. All three listeners must be set before any
 * choice is tapped, since each handler calls its listener directly.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import facetechstudio.face.reading.R;

public class ShareDialog {
    /**
     * Replaced on every create, so the setters of an older dialog return the newest one.
     */
    private static ShareDialog instance;
    private View.OnClickListener instaListener;
    private View.OnClickListener facebookListener;
    private View.OnClickListener othersListener;

    public static ShareDialog create(Context context) {
        instance = new ShareDialog(context);
        instance.inflateView();
        return instance;
    }

    @BindView(R.id.ln_share_facebook)
    LinearLayout ln_share_facebook;
    @BindView(R.id.ln_share_insta)
    LinearLayout ln_share_insta;
    @BindView(R.id.ln_share_others)
    LinearLayout ln_share_other;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View view;

    private ShareDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Inflates the layout only once per instance and reuses it across show calls.
     */
    private void inflateView() {
        if (view == null) {
            view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_share, null);
            builder.setView(view);
        }
        // A view may have only one parent, and adding one that still belongs to the previous
        // dialog's window throws.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Runs on every call, rebinding the fields and click handlers to the same view.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.ln_share_insta)
    void onShareInstaClick() {
        instaListener.onClick(ln_share_insta);
        dialog.dismiss();
    }

    @OnClick(R.id.ln_share_facebook)
    void onShareFacebookClick() {
        facebookListener.onClick(ln_share_facebook);
        dialog.dismiss();
    }

    @OnClick(R.id.ln_share_others)
    void onShareOtherClick() {
        othersListener.onClick(ln_share_other);
        dialog.dismiss();
    }

    public ShareDialog setInstaClickListener(View.OnClickListener listener) {
        this.instaListener = listener;
        return instance;
    }

    public ShareDialog setFacebookClickListener(View.OnClickListener listener) {
        this.facebookListener = listener;
        return instance;
    }

    public ShareDialog setOthersClickListener(View.OnClickListener listener) {
        this.othersListener = listener;
        return instance;
    }

    public void show() {
        inflateView(); // a second show() takes the view off the previous dialog
        dialog = builder.create();
        // Window features must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
