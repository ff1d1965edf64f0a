/*
 * Shows a captured face photo, runs it through FaceProcessor to get an aged version, and fades
 * that aged bitmap in over the original by an amount tied to the chosen age. The age labels set
 * selectedAge and drive AlphaAnimator toward age / 140, while the animator's listener turns the
 * current alpha back into the "after N" text. Save and share rebuild the same blend from
 * sourceBitmap, agedBitmap and selectedAge, either as a JPEG or as a video from VideoRenderer, so
 * they read the aged bitmap that the processing result stored. Errors, the export dialog and its
 * progress all go through the attached DetectHost.
 */
package com.solvenor.faceaging.fragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.solvenor.faceaging.base.BaseFragment;
import com.solvenor.faceaging.processing.AlphaAnimator;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.TimestampFormatter;
import com.solvenor.faceaging.processing.VideoRenderer;
import com.solvenor.faceaging.ui.ShareActivity;
import com.solvenor.faceaging.wiget.ControlLayout;
import com.solvenor.faceaging.wiget.ImageOrVideoDialog;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The save path asks for storage access through StoragePermissions, which calls showSaveDialog
 * itself once the permission is held or granted.
 */
@RuntimePermissions
public class DetectFragment extends BaseFragment {
    /**
     * Log tag, used when a pictures video export reports cancellation.
     */
    private static final String TAG = DetectFragment.class.getName();
    public static DetectFragment newInstance() {
        return new DetectFragment();
    }

    @BindView(R.id.imageView)
    ImageView imageView;
    /**
     * Holds the aged bitmap; its alpha, moved by agingAnimator, sets how much of the aged face
     * shows.
     */
    @BindView(R.id.imgOld)
    ImageView imgOld;
    /**
     * The four age labels act as one choice: each click handler selects its own label and clears
     * the other three.
     */
    @BindView(R.id.tvYear20)
    TextView tvYear20;
    @BindView(R.id.tvYear40)
    TextView tvYear40;
    @BindView(R.id.tvYear60)
    TextView tvYear60;
    @BindView(R.id.tvYear80)
    TextView tvYear80;
    /**
     * Shows "after N" during and after the fade, or the "now" text when the age is zero.
     */
    @BindView(R.id.tvTime)
    TextView tvTime;

    /**
     * Made visible when processing starts and hidden again on a result, no face, a rejected face
     * or an error.
     */
    @BindView(R.id.scanView)
    ScanView  scanView;

    /**
     * Switched to intercepting when processing starts and released only when a result arrives.
     */
    @BindView(R.id.ln_control)
    ControlLayout ln_control;


    /**
     * Set in onAttach only when the context implements DetectHost; every error, progress and
     * export dialog call goes through it.
     */
    private DetectHost host;
    private AlphaAnimator agingAnimator;

    /**
     * Shared by the fade, save, share and export paths: the original capture, the processed
     * result, and the age in years that sets the blend strength.
     */
    private Bitmap sourceBitmap;
    private Bitmap agedBitmap;
    /**
     * Stays 0 until an age is picked; each new result picks 40 through on40Click.
     */
    private int selectedAge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detect_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        prepareViews();
        onReady();
        // The animator drives imgOld's alpha, and the listener below maps each alpha step back to
        // an age for tvTime.
        agingAnimator = new AlphaAnimator(imgOld);
        agingAnimator.setListener(new AlphaAnimator.AlphaListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                if (getActivity() == null || !isAdded()) return;
                // max keeps the divisor non-zero when no age is picked. Example: with selectedAge
                // 40 the target alpha is 40 / 140 ≈ 0.286; at alpha 0.143 percent is 0.5 and the
                // label reads 20, and at the target it reads 40. With selectedAge 0, max is 1, so
                // percent is alpha × 140 and is also the age shown.
                int max = selectedAge == 0 ? 1 : selectedAge;
                float percent = alpha / (max / 140f);
                final int age = (int) (percent * (selectedAge != 0 ? selectedAge : 1));
                final String text = getResources().getString(R.string.after) + " " + age;
                // View.post moves the text change onto the UI thread, whichever thread the
                // animator reports from.
                tvTime.post(() -> updateText(text));
            }

            private void updateText(String text) {
                tvTime.setText(text);
            }

            @Override
            public void onAnimationEnd() {
                if (getActivity() == null || !isAdded()) return;
                // A zero age shows the "now" text rather than "after 0".
                if (selectedAge == 0) {
                    tvTime.post(() -> showNow());
                    return;
                }
                // At the end the exact selectedAge is shown, so the int truncation used during the
                // fade cannot leave a lower number on the label.
                String text = getResources().getString(R.string.after) + " " + selectedAge;
                tvTime.post(() -> showText(text));
            }

            private void showNow() {
                tvTime.setText(R.string.now);
            }

            private void showText(String text) {
                tvTime.setText(text);
            }

        });
    }

    /**
     * Loads the captured bitmap and starts face detection on it.
     */
    @Override
    public void onReady() {
        super.onReady();
        Bitmap bitmap = ImageCache.getInstance().getCapture();
        // A missing or recycled capture stops here: the scanner is hidden, the host shows the load
        // error, and no processing starts.
        if (bitmap == null || bitmap.isRecycled()) {
            getActivity().runOnUiThread(this::showLoadError);
            return;
        }
        // Kept for the blend and export paths, which all read this field rather than ImageCache.
        this.sourceBitmap = bitmap;
        // Reset views
        imageView.setImageBitmap(bitmap);
        // Clears any aged overlay from an earlier run so it is not shown over the new capture
        // while processing runs.
        imgOld.setImageBitmap(null);
        // Start scan animation
        imageView.post(this::startScan);
        // Begin processing
        detectFace(bitmap);
    }

    private void showLoadError() {
        scanView.setVisibility(View.INVISIBLE);
        host.showError(getResources().getString(R.string.error_when_load_image));
    }

    /**
     * Posted from onReady so the scan view's update runs on the UI thread after the images are
     * set.
     */
    private void startScan() {
        scanView.scheduleLayoutUpdate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement DetectHost leaves host null.
        if (context instanceof DetectHost) {
            this.host = (DetectHost) context;
        }
    }

    /**
     * Hands src to FaceProcessor and reacts to its callbacks; each UI change is sent to the UI
     * thread and is skipped when the fragment has no activity. No face, a rejected face and an
     * error each hide the scanner and show a host error.
     */
    public void detectFace(Bitmap src) {
        FaceProcessor.getInstance(getContext()).renderAging(src, new FaceProcessor.ResultCallback() {
            @Override
            public void onStart() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showScanning());
            }

            private void showScanning() {
                ln_control.setIntercepting(true);
                scanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoFace() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showNoFace());
            }

            private void showNoFace() {
                scanView.setVisibility(View.INVISIBLE);
                host.showError(getResources().getString(R.string.no_face_detect));
            }

            @Override
            public void onFaceRejected() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showAlignFace());
            }

            private void showAlignFace() {
                scanView.setVisibility(View.INVISIBLE);
                host.showError(getResources().getString(R.string.align_face));
            }

            @Override
            public void onResult(Bitmap bitmap) {
                // The result is stored and posted to imgOld before the activity check, so save and
                // export can still use it even when the default-age step is skipped.
                agedBitmap = bitmap;
                // Show the aged bitmap on UI
                imgOld.post(() -> showOldImage(bitmap));
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showDefaultAge());
            }

            private void showOldImage(Bitmap bitmap) {
                imgOld.setImageBitmap(bitmap);
                // Starting at alpha 0 keeps the overlay invisible, so the fade begins from the
                // plain original.
                imgOld.setAlpha(0f);
            }

            private void showDefaultAge() {
                ln_control.setIntercepting(false);
                scanView.setVisibility(View.INVISIBLE);
                // Picks 40 as the default age, which selects that label and starts the fade.
                on40Click();
            }

            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showErrorMessage(message));
            }

            private void showErrorMessage(String message) {
                scanView.setVisibility(View.INVISIBLE);
                host.showError(message);
            }
        });
    }

    /**
     * Handles the first label, which stands for age 20.
     */
    @OnClick(R.id.tvYear20)
    void onNowClick() {
        tvYear20.setSelected(true);
        tvYear40.setSelected(false);
        tvYear60.setSelected(false);
        tvYear80.setSelected(false);
        selectedAge = 20;
        setAge(selectedAge);
    }

    /**
     * The parameter shadows the field, so this.selectedAge is the value the label, save and export
     * later read; for example 80 gives a fade target of 80 / 140 ≈ 0.571.
     */
    private void setAge(int selectedAge) {
        this.selectedAge = selectedAge;
        // The fade target is age / 140, as the label and the export read it, so 70 gives alpha 0.5.
        float percent = selectedAge / 140f;
        agingAnimator.animateTo(percent);
    }

    @OnClick(R.id.tvYear40)
    void on40Click() {
        tvYear20.setSelected(false);
        tvYear40.setSelected(true);
        tvYear60.setSelected(false);
        tvYear80.setSelected(false);
        setAge(40);
    }

    @OnClick(R.id.tvYear60)
    void on60Click() {
        tvYear20.setSelected(false);
        tvYear40.setSelected(false);
        tvYear60.setSelected(true);
        tvYear80.setSelected(false);
        setAge(60);
    }

    @OnClick(R.id.tvYear80)
    void on80Click() {
        tvYear20.setSelected(false);
        tvYear40.setSelected(false);
        tvYear60.setSelected(false);
        tvYear80.setSelected(true);
        setAge(80);
    }

    /**
     * Opens the save choice at once when storage permission is held, otherwise after the
     * permission request is granted.
     */
    @OnClick(R.id.btnSave)
    void onSaveClick() {
        StoragePermissions.saveWithPermission(this);
    }

    /**
     * Both choices end in ShareActivity; the image is written right away, while the video is
     * rendered first.
     */
    @OnClick(R.id.btnShare)
    void onShareClick() {
        ImageOrVideoDialog.create(getContext())
                .setImageClickListener(this::shareImage)
                .setVideoClickListener(this::shareTempVideo)
                .show();

    }

    /**
     * An IOException from writing the temp file is shown as an error, and no share screen opens.
     */
    private void shareImage(View view) {
        try {
            String imagePath = writeShareTempImage();
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            host.showError(e.getMessage());
        }
    }
    /**
     * Only completion acts here: progress, the error dialog and the exporting flag are already
     * handled by the wrapper in exportTempVideo.
     */
    private void shareTempVideo(View view) {
        exportTempVideo(new VideoRenderer.RenderListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(String path) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                // The video path travels under the same "image_path" key that shareImage uses.
                intent.putExtra("image_path", path);
                startActivity(intent);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Builds the shared picture: a mutable copy of the original with the aged bitmap drawn over it
     * at alpha age / 140 × 255, so 40 gives (int) 72.86 = 72 and 80 gives 145. The identity Matrix
     * draws the aged bitmap at the top-left without scaling. The file in app storage is
     * overwritten on each share, at JPEG quality 100.
     */
    private String writeShareTempImage() throws IOException {
        int alpha = (int) ((selectedAge / 140f) * 255f);
        // Copying keeps sourceBitmap unchanged for later blends and gives Canvas the mutable
        // bitmap it needs.
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(agedBitmap, new Matrix(), paint);

        File imageFile;
        imageFile = new File(getContext().getFilesDir(), "share_temp.jpg");
        FileOutputStream fos = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        return imageFile.getPath();
    }



    /**
     * Public so StoragePermissions can call it once storage access is held.
     */
    @NeedsPermission(value = "android.permission.WRITE_EXTERNAL_STORAGE")
    public void showSaveDialog() {
        ImageOrVideoDialog.create(getContext())
                .setImageClickListener(this::saveImageAndNotify)
                .setVideoClickListener(this::onExportVideoClick)
                .show();
    }

    /**
     * On success a dialog shows the saved path and, once dismissed, an interstitial is shown; an
     * IOException shows a failure dialog instead.
     */
    private void saveImageAndNotify(View view) {
        try {
            String path = saveImage();
            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
            dialog.setContentText(getResources().getString(R.string.see_your_future_at) + " " + path);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    InterstitialManager.getInstance().show(getContext(), new InterstitialManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {

                        }
                    });
                }
            });

        } catch (IOException io) {
            io.printStackTrace();
            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
            dialog.setContentText(getResources().getString(R.string.save_image_failed));
            dialog.show();
        }

    }

    /**
     * Same blend as writeShareTempImage, but saved as a timestamp-named JPEG in a FutureMe folder
     * under the public Pictures directory, falling back to the external storage root when that
     * lookup returns null, then announced to the media scanner so galleries list it.
     */
    private String saveImage() throws IOException {
        int alpha = (int) ((selectedAge / 140f) * 255f);
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(agedBitmap, new Matrix(), paint);

        File root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        File myDir = new File(root, "FutureMe");
        if (!myDir.exists()) myDir.mkdirs();
        String name = TimestampFormatter.getInstance().formatTimestamp() + ".jpg";
        File imageFile = new File(myDir, name);
        FileOutputStream fos = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        // Notify gallery
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        return imageFile.getPath();
    }

    private void onExportVideoClick(View view) {
        exportVideo();
    }



    /**
     * Renders the fade as an MP4 into the same FutureMe folder used for images. The host shows a
     * cancellable progress dialog and is marked as exporting; completion or an error clears that
     * flag and shows a dialog, and cancelling clears it in cancelPicturesVideoExport.
     */
    private void exportVideo() {
        File root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        File myDir = new File(root, "FutureMe");
        if (!myDir.exists()) myDir.mkdirs();
        String name = TimestampFormatter.getInstance().formatTimestamp() + ".mp4";
        File videoFile = new File(myDir, name);

        host.showExportDialog(getResources().getString(R.string.exporting_video),
                getResources().getString(R.string.do_not_turn_off),
                getResources().getString(R.string.cancel), this::cancelPicturesVideoExport);
        host.setExporting(true);
        VideoRenderer.getInstance().render(videoFile.getPath(), sourceBitmap, agedBitmap, selectedAge, new VideoRenderer.RenderListener() {
            @Override
            public void onProgress(int progress) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showProgress(progress));
            }

            private void showProgress(int progress) {
                if (!isAdded()) return; // posted before the screen closed
                host.updateExportProgress(getResources().getString(R.string.exporting) + " " + progress + " %");
            }

            @Override
            public void onComplete(String message) {
                if (getActivity() == null) return;
                // The media scanner broadcast is sent straight from the callback, before the
                // switch to the UI thread; message holds the output file path.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(message))));
                getActivity().runOnUiThread(() ->
                        showExportComplete(message));
            }

            private void showExportComplete(String message) {
                if (!isAdded()) return;
                host.setExporting(false);
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                dialog.showContentText(false);
                dialog.setTitle(getResources().getString(R.string.see_your_future_at)+ " " + message);
                dialog.show();

            }

            @Override
            public void onCancelled() {
                // Only logged: the cancel button handler has already cleared the exporting flag.
                Log.d(TAG, "onCanceled: ");
            }

            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showExportError(message));
            }

            private void showExportError(String message) {
                if (!isAdded()) return;
                host.setExporting(false);
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                dialog.showContentText(false);
                dialog.setTitle(message);
                dialog.show();
            }
        });
    }
    /**
     * Runs from the export dialog's cancel button: it clears the host's exporting flag, then asks
     * the renderer to stop.
     */
    private void cancelPicturesVideoExport(SweetAlertDialog destructiveDialog){
        host.setExporting(false);
        VideoRenderer.getInstance().cancel();
    }

    /**
     * Renders to a fixed tmp.mp4 in app storage, overwritten each time, and wraps the caller's
     * listener: progress is shown here, completion and errors are forwarded on the UI thread after
     * the exporting flag is cleared, and an error also gets an error dialog first.
     */
    private void exportTempVideo(VideoRenderer.RenderListener listener) {
        File file = new File(getContext().getFilesDir(),"tmp.mp4");
        host.showExportDialog(getResources().getString(R.string.exporting_video),
                getResources().getString(R.string.do_not_turn_off),
                getResources().getString(R.string.cancel), this::cancelTempVideoExport);
        host.setExporting(true);
        VideoRenderer.getInstance().render(file.getPath(), sourceBitmap, agedBitmap, selectedAge, new VideoRenderer.RenderListener() {
            @Override
            public void onProgress(int progress) {
                // As in exportVideo, callbacks here are dropped once the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showProgress(progress));
                }
            }

            private void showProgress(int progress) {
                if (!isAdded()) return; // posted before the screen closed
                host.updateExportProgress(getResources().getString(R.string.exporting) + " " + progress + " %");
            }

            @Override
            public void onComplete(String message) {
                if(getActivity() != null){
                    getActivity().runOnUiThread(() ->forwardComplete(listener,message));
                }
            }

            private void forwardComplete(VideoRenderer.RenderListener forward,String message) {
                if (!isAdded()) return;
                host.setExporting(false);
                forward.onComplete(message);
            }

            @Override
            public void onCancelled() {
                // Cancellation is forwarded at once, on the renderer's calling thread and without
                // the activity check the other callbacks use.
                listener.onCancelled();
            }

            @Override
            public void onError(String message) {
                if(getActivity() != null){
                    getActivity().runOnUiThread(() -> showErrorAndForward(message,listener));
                }

            }

            private void showErrorAndForward(String message,VideoRenderer.RenderListener forward) {
                if (!isAdded()) return;
                host.setExporting(false);
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                dialog.showContentText(false);
                dialog.setTitle(message);
                dialog.show();
                forward.onError(message);
            }
        });
    }

    /**
     * Same steps as cancelPicturesVideoExport, used for the share export's dialog.
     */
    private void cancelTempVideoExport(SweetAlertDialog destructiveDialog){
        host.setExporting(false);
        VideoRenderer.getInstance().cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // StoragePermissions ignores other request codes and opens the save dialog only when every
        // requested permission was granted.
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }


    private void prepareViews() {

    }

    /**
     * Implemented by the activity that hosts this fragment; it owns the error display and the
     * export dialog with its progress text and exporting flag.
     */
    public interface DetectHost {
        void showError(String message);
        void showMessage(String message);
        void showExportDialog(String title,String description,String cancelButtonTitle,
                              SweetAlertDialog.OnSweetClickListener cancelListener);
        void updateExportProgress(String message);
        void setExporting(boolean exporting);
    }
}
