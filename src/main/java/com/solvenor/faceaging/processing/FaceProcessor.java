/*
 * Runs face detection and face aging through one shared instance, built from the first Context
 * passed to getInstance. init must run first: it reads two triangle index lists, the old-mask
 * points and the old-mask bitmap from assets, then builds two Firebase ML Kit face detectors and
 * reports the outcome through StatusCallback. The aging, warping and morphing entry points build
 * their helper objects on first use from that loaded state and the landmark detector, then reuse
 * them. Detection calls are asynchronous, so results arrive through the callback interfaces from
 * the detector's success and failure listeners. Static helpers convert between Firebase, OpenCV
 * and Android point types and do small geometric steps.
 */
package com.solvenor.faceaging.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FaceProcessor {
    private static final String TAG = "FaceProcessor";
    /**
     * Holds the single instance. It is created on the first getInstance call and never replaced.
     */
    private static FaceProcessor instance;
    private static final String TRIANGLE_LIST_FILE = "triangle_list.txt";
    /**
     * Old-mask image decoded from assets by init. It stays null until init has loaded it.
     */
    private Bitmap oldMask;
    private FirebaseVisionFaceDetector faceDetector;
    private FirebaseVisionFaceDetector landmarkDetector;
    private FaceCropper faceCropper;
    private StatusCallback statusCallback;
    /**
     * Shared by warpToMask, renderWithPoints and warpToMaskWithPoints. Whichever of them runs
     * first decides which triangle list it is built with.
     */
    private FaceAger2 maskWarper;
    private FaceAgingProcessor maskMorpher;
    private FaceAger agingRenderer;
    private static final String TRI_LIST_FILE = "tri_list.txt";
    private static final String OLD_MASK_DATA_FILE = "old_mask_data.txt";


    /**
     * Vertex-index triples read from triangle/tri_list.txt, one int[3] per line.
     */
    private List<int[]> triangles = new ArrayList();
    /**
     * Vertex-index triples read from triangle/triangle_list.txt, one int[3] per line.
     */
    private List<int[]> trianglePoints = new ArrayList();

    /**
     * Points of the old mask read from old_mask/old_mask_data.txt, in file order, each with z set
     * to 0.
     */
    private List<FirebaseVisionPoint> oldMaskPoints = new ArrayList<>();
    private Context context;

    private FaceProcessor(Context context) {
        this.context = context;
    }

    /**
     * A later call with a different Context still returns the instance that holds the first
     * Context.
     */
    public static FaceProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new FaceProcessor(context);
        }
        return instance;
    }

    /**
     * Converts a copy of the Mat to 8-bit depth and copies it into a new RGB_565 Bitmap. The input
     * Mat is left as it was, and the Bitmap is neither returned nor stored.
     */
    public static void debugMat(Mat mat) {
        Mat tempMat = new Mat();
        mat.convertTo(tempMat, CvType.CV_8UC4);

        Bitmap bitmap = Bitmap.createBitmap(tempMat.width(), tempMat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(tempMat, bitmap);
        Log.d(TAG, "debugMat: ");
    }

    /**
     * Converts the caller's Mat to 8-bit depth in place before copying it, so the Mat passed in is
     * changed. OpenCV needs the Bitmap to have the Mat's width and height.
     */
    public static void copyMatToBitmap(Mat mat, Bitmap bitmap) {
        mat.convertTo(mat, CvType.CV_8UC4);
        Utils.matToBitmap(mat, bitmap);
    }

    /**
     * Builds the affine map that sends the three srcTri points onto the three dstTri points and
     * applies it to the whole src image, producing an image of the given size. Pixels that map
     * outside src are filled by reflecting src at its border.
     */
    public static Mat warpImage(Mat src, MatOfPoint srcTri, MatOfPoint dstTri, Size size) {
        MatOfPoint2f s = new MatOfPoint2f(srcTri.toArray());
        MatOfPoint2f d = new MatOfPoint2f(dstTri.toArray());
        Mat warpMat = Imgproc.getAffineTransform(s, d);
        Mat dst = new Mat();
        Imgproc.warpAffine(src, dst, warpMat, size, Imgproc.INTER_LINEAR, Core.BORDER_REFLECT);
        return dst;
    }

    public static org.opencv.core.Point toCvPoint(FirebaseVisionPoint point) {
        return new org.opencv.core.Point(point.getX(), point.getY());
    }

    /**
     * Returns the first face whose ALL_POINTS contour has any points, or null for an empty list or when
     * none has any.
     */
    public static FirebaseVisionFace findFaceWithContour(List<FirebaseVisionFace> faceList) {
        for (FirebaseVisionFace face : faceList) {
            FirebaseVisionFaceContour faceContour = face.getContour(FirebaseVisionFaceContour.ALL_POINTS);
            if(faceContour.getPoints().size()!=0){
                return face;
            }
        }
        return null;
    }

    /**
     * Keeps the face with the largest bounding-box area, and on a tie the earlier one stays. For
     * example, a 100x50 box (5000) beats a 70x70 box (4900). An empty list throws at faces.get(0).
     */
    public static FirebaseVisionFace findLargestFace(List<FirebaseVisionFace> faces) {
        FirebaseVisionFace result = faces.get(0);
        for (FirebaseVisionFace face : faces) {
            if (face.getBoundingBox().width() * face.getBoundingBox().height() > result.getBoundingBox().width() * result.getBoundingBox().height()) {
                result = face;
            }
        }
        return result;
    }

    /**
     * True only when targetRect lies wholly inside bounds, as Android's Rect.contains(Rect)
     * decides.
     */
    public static boolean isRectContained(Rect bounds, Rect targetRect) {
        return bounds.contains(targetRect);
    }

    /**
     * Draws green dots of radius 2 on a mutable copy, so the Bitmap passed in is not changed.
     */
    public static void drawDebugPoints(Bitmap bitmap, List<FirebaseVisionPoint> points) {

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        for (FirebaseVisionPoint point : points) {
            canvas.drawCircle(point.getX(), point.getY(), 2, paint);
        }
        Log.d(TAG, "drawDebugPoint: ");
    }

    /**
     * intValue truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
     */
    public static List<Point> toAndroidPoints(List<FirebaseVisionPoint> raw) {
        List<Point> result = new ArrayList<>();
        for (FirebaseVisionPoint point : raw) {
            result.add(new Point(point.getX().intValue(), point.getY().intValue()));
        }
        return result;
    }

    /**
     * Loads in a fixed order, and a failure in either of the first two loads stops init before any
     * detector exists or onLoaded runs. Every other public method needs the detectors and data set
     * here.
     */
    public void init(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        try {
            loadTriangles();
        } catch (IOException e) {
            e.printStackTrace();
            this.statusCallback.onLoadError("Error when read triangle file!");
            return;
        }

        try {
            loadOldMaskData();
        } catch (IOException e) {
            e.printStackTrace();
            this.statusCallback.onLoadError("Error when read old mask data!");
            return;
        }

        // A failure here is reported through onLoadError, but unlike the two loads above it does
        // not return, so the detectors are still built and onLoaded is called after the error.
        try {
            loadOldMaskBitmap();
        } catch (IOException e) {
            e.printStackTrace();
            this.statusCallback.onLoadError("Error when read old mask bitmap");
        }

        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(1)
                        .setLandmarkMode(1)
                        .setClassificationMode(1)
                        .setContourMode(1)
                        .build();
        // Used only by checkFrontalFace. Every other detection path uses landmarkDetector.
        faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);

        FirebaseVisionFaceDetectorOptions contourOptions = new FirebaseVisionFaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setContourMode(2)
                .setLandmarkMode(1)
                .setClassificationMode(1)
                .build();
        landmarkDetector = FirebaseVision.getInstance().getVisionFaceDetector(contourOptions);
        this.statusCallback.onLoaded();
    }

    /**
     * Builds the renderer once from the loaded old mask, its points and trianglePoints, so init
     * must have finished before the first call.
     */
    public void renderAging(Bitmap inputImage, ResultCallback callback) {
        if (agingRenderer == null) {
            agingRenderer = new FaceAger(landmarkDetector, oldMask, oldMaskPoints, trianglePoints);
        }
        agingRenderer.startDetection(inputImage, callback);
    }

    /**
     * If loadModels fails, the warper is reset to null, so the next call builds it and tries
     * again.
     */
    public void warpToMask(Bitmap inputImage, Bitmap mask, ResultCallback callback) {
        if (maskWarper == null) {
            maskWarper = new FaceAger2(context, landmarkDetector, triangles);
            try {
                maskWarper.loadModels();
            } catch (IOException e) {
                e.printStackTrace();
                maskWarper = null;
                callback.onError(e.getMessage());
                return;
            }
        }

        maskWarper.startAging(inputImage, mask, callback);
    }

    /**
     * Unlike the other two warper paths, this one builds the warper with trianglePoints, and
     * onStart is sent before the landmark-model run begins.
     */
    public void renderWithPoints(Bitmap bitmap, List<FirebaseVisionPoint> landmarks, boolean isViewTransformed, ResultCallback callback) {
        if (maskWarper == null) {
            maskWarper = new FaceAger2(context, landmarkDetector, trianglePoints);
            try {
                maskWarper.loadModels();
            } catch (IOException e) {
                e.printStackTrace();
                maskWarper = null;
                callback.onError(e.getMessage());
                return;
            }
        }
        try {
            callback.onStart();
            maskWarper.ageWithLandmarkModel(bitmap, landmarks, isViewTransformed, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError("Error with IO Exception!");
        }
    }

    public void warpToMaskWithPoints(Bitmap inputImage, List<FirebaseVisionPoint> inputPoints, Bitmap mask, ResultCallback callback) {
        if (maskWarper == null) {
            maskWarper = new FaceAger2(context, landmarkDetector, triangles);
            try {
                maskWarper.loadModels();
            } catch (IOException e) {
                e.printStackTrace();
                maskWarper = null;
                callback.onError(e.getMessage());
                return;
            }
        }

        maskWarper.startFromLandmarks(inputImage, inputPoints, mask, callback);
    }

    /**
     * The oldMask and oldMaskPoints parameters are used here in place of the fields of the same
     * names loaded by init.
     */
    public void morphMasks(Bitmap inputImage, List<FirebaseVisionPoint> inputPoints, Bitmap oldMask, List<FirebaseVisionPoint> oldMaskPoints, FaceAgingProcessor.FaceAgingCallback callback) {
        if (maskMorpher == null) {
            maskMorpher = new FaceAgingProcessor(context, landmarkDetector, triangles);
            try {
                maskMorpher.loadAllLandmarks();
            } catch (IOException e) {
                e.printStackTrace();
                maskMorpher = null;
                callback.onError(e.getMessage());
                return;
            }

        }
        maskMorpher.startAging(inputImage, inputPoints, oldMask, oldMaskPoints, callback);
    }

    /**
     * Returns immediately, and the contour points or an error message arrive later through the
     * callback.
     */
    public void detectLandmarks(Bitmap bitmap, LandmarkCallback callback) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        landmarkDetector.detectInImage(image)
                .addOnSuccessListener(
                        faces -> onLandmarksDetected(callback, faces)
                )
                .addOnFailureListener(
                        e -> onLandmarkError(callback, e)
                );
    }

    private static void onLandmarksDetected(LandmarkCallback callback, List<FirebaseVisionFace> faces) {
        if (faces.size() == 0) {
            callback.onError("No face was found!");
            return;
        }
        // Only the first detected face is used. Its ALL_POINTS contour may be an empty list, which is
        // passed on as is.
        callback.onSuccess(faces.get(0).getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints());
    }

    /**
     * The exception is dropped, and the callback gets a fixed message.
     */
    private static void onLandmarkError(LandmarkCallback callback, Exception e) {
        callback.onError("error when get landmark points");
    }

    /**
     * Delivers both the full contour and a selected subset of points through
     * PointsCallback.onSuccess once detection completes.
     */
    public void detectTrianglePoints(Bitmap inputImage, PointsCallback callback) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(inputImage);
        landmarkDetector.detectInImage(image)
                .addOnSuccessListener(
                        faces -> onTrianglePointsDetected(callback, faces)
                )
                .addOnFailureListener(
                        e -> onDetectionError(callback, e)
                );
    }

    private void onTrianglePointsDetected(PointsCallback callback, List<FirebaseVisionFace> faces) {
        if (faces.size() == 0) {
            callback.onError("No face was found!");
            return;
        }
        // Faces whose ALL_POINTS contour is empty are skipped here. Only the first face that has one is
        // used.
        FirebaseVisionFace face = findFaceWithContour(faces);
        if (face == null) {
            callback.onError("Error when get landmark points");
            return;
        }
        List<FirebaseVisionPoint> points = new ArrayList<>();

        // Picks single points out of the detected contours by contour type and index
        points.add(getContourPoint(face, 7, 0));
        points.add(getContourPoint(face, 2, 25));
        points.add(getContourPoint(face, 2, 18));
        points.add(getContourPoint(face, 2, 11));
        points.add(getContourPoint(face, 8, 8));
        points.add(getContourPoint(face, 6, 0));
        points.add(getContourPoint(face, 5, 2));
        points.add(getContourPoint(face, 6, 4));
        points.add(getContourPoint(face, 14, 1));
        points.add(getContourPoint(face, 4, 4));
        points.add(getContourPoint(face, 3, 2));
        points.add(getContourPoint(face, 4, 0));
        points.add(getContourPoint(face, 7, 0));
        points.add(getContourPoint(face, 7, 8));
        points.add(getContourPoint(face, 14, 0));
        points.add(getContourPoint(face, 14, 1));
        points.add(getContourPoint(face, 9, 10));
        points.add(getContourPoint(face, 12, 4));
        points.add(getContourPoint(face, 9, 0));
        points.add(getContourPoint(face, 14, 1));
        points.add(getContourPoint(face, 14, 2));
        points.add(getContourPoint(face, 8, 0));
        points.add(getContourPoint(face, 8, 8));

        // The first argument is the ALL_POINTS contour of the same face the subset was taken from.
        callback.onSuccess(face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints(), points);
    }

    private static void onDetectionError(PointsCallback callback, Exception e) {
        callback.onError("error when get landmark points");
    }

    /**
     * Throws IndexOutOfBoundsException when the chosen contour has index or fewer points.
     */
    private FirebaseVisionPoint getContourPoint(FirebaseVisionFace face, int contourId, int index) {
        return face.getContour(contourId).getPoints().get(index);
    }

    /**
     * Builds the cropper once from landmarkDetector and reuses it afterwards.
     */
    public void cropFace(Bitmap bitmap, FaceCropper.FaceCropCallback callback) {
        if (faceCropper == null) {
            faceCropper = new FaceCropper(landmarkDetector);
        }
        faceCropper.cropFace(bitmap, callback);
    }

    /**
     * Each line must hold x and y separated by a single space. A line that does not parse throws a
     * runtime exception, which is not an IOException and so is not caught by init. Points are
     * appended to whatever oldMaskPoints already holds.
     */
    private void loadOldMaskData() throws IOException {

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("old_mask/old_mask_data.txt")));

        // do reading, usually loop until end of file reading
        String mLine;
        while ((mLine = reader.readLine()) != null) {
            // process line
            String[] parts = mLine.split(" ");
            Float x = Float.valueOf(parts[0]);
            Float y = Float.valueOf(parts[1]);
            oldMaskPoints.add(new FirebaseVisionPoint(x, y, 0f));

        }
        reader.close();
    }

    /**
     * Makes sure a triangle folder exists in internal storage, but both lists are read from the
     * bundled assets under triangle/. Each line needs three integers separated by single spaces.
     */
    private void loadTriangles() throws IOException {
        File triangleDir = FileUtils.getOrCreateDir(context, "triangle");
        File triListFile = new File(triangleDir, TRI_LIST_FILE);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("triangle/" + TRI_LIST_FILE)));

        // do reading, usually loop until end of file reading
        String mLine;
        while ((mLine = reader.readLine()) != null) {
            // process line
            String[] parts = mLine.split(" ");
            int x = Integer.valueOf(parts[0]);
            int y = Integer.valueOf(parts[1]);
            int z = Integer.valueOf(parts[2]);
            triangles.add(new int[]{x, y, z});
        }
        reader.close();
        File srcTriFile = new File(triangleDir, TRIANGLE_LIST_FILE);
        reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("triangle/" + TRIANGLE_LIST_FILE)));

        // do reading, usually loop until end of file reading
        while ((mLine = reader.readLine()) != null) {
            // process line
            String[] parts = mLine.split(" ");
            int x = Integer.valueOf(parts[0]);
            int y = Integer.valueOf(parts[1]);
            int z = Integer.valueOf(parts[2]);
            trianglePoints.add(new int[]{x, y, z});

        }
        reader.close();
    }

    /**
     * oldMask is null if the asset cannot be decoded as an image.
     */
    private void loadOldMaskBitmap() throws IOException {
        InputStream inputStream = context.getAssets().open("old_mask/old_mask.png");
        oldMask = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
    }


    /**
     * The lock covers only starting the detection. The callback runs later from the detector's
     * listeners, after this method has returned.
     */
    public synchronized void checkFrontalFace(Bitmap inputImage, DetectionCallback callback) {
        callback.onStart();
        // Detection runs on a copy scaled with 1024 as its limit, so all bounding boxes refer to
        // that copy.
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(inputImage, 1024);
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(scaledBitmap);
        faceDetector.detectInImage(image)
                .addOnSuccessListener(
                        faces -> onFaceDetected(scaledBitmap, callback, inputImage, faces)
                )
                .addOnFailureListener(
                        e -> onFaceDetectionError(scaledBitmap, callback, e)
                );
    }

    private static void onFaceDetected(Bitmap scaledBitmap, DetectionCallback callback, Bitmap inputImage, List<FirebaseVisionFace> faces) {
        // The face boxes are in the scaled copy's coordinates, so its size is taken before it is
        // recycled.
        Rect imageRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        scaledBitmap.recycle();
        if (faces.size() == 0) {
            callback.onNoFace();
            return;
        }

        FirebaseVisionFace face = null;
        // Takes the first face whose box lies fully inside the image. A face cut off by the frame
        // edge is skipped even if it is the only one found.
        for (FirebaseVisionFace f : faces) {
            if (isRectContained(imageRect, f.getBoundingBox())) {
                face = f;
                break;
            }
        }
        if (face == null) {
            callback.onFaceRejected();
            return;
        }
        // Reject faces turned too far to the side
        if (Math.abs(face.getHeadEulerAngleY()) > 30) {
            callback.onFaceRejected();
            return;
        }
        callback.onFaceAccepted();
    }

    /**
     * The scaled copy is recycled on this path too. A detection failure is reported as onNoFace,
     * not onError.
     */
    private static void onFaceDetectionError(Bitmap scaledBitmap, DetectionCallback callback, Exception e) {
        scaledBitmap.recycle();
        callback.onNoFace();
    }

    // Moves currentPosition towards targetPoint, keeping (1 - alpha) of the distance
    public static void moveTowards(org.opencv.core.Point currentPosition, org.opencv.core.Point targetPoint, float alpha) {
        org.opencv.core.Point direction = new org.opencv.core.Point();
        direction.x = (currentPosition.x - targetPoint.x) * (1.0f - alpha);
        direction.y = (currentPosition.y - targetPoint.y) * (1.0f - alpha);
        currentPosition.x = targetPoint.x + direction.x;
        currentPosition.y = targetPoint.y + direction.y;
    }

    public static List<org.opencv.core.Point> toCvPoints(List<FirebaseVisionPoint> resultPoints) {
        List<org.opencv.core.Point> cvPoints = new ArrayList<>();
        for (FirebaseVisionPoint point : resultPoints) {
            cvPoints.add(new org.opencv.core.Point(point.getX(), point.getY()));
        }
        return cvPoints;
    }

    /**
     * Draws the bounding box and the contour points as circles of radius 10 on a mutable copy,
     * leaving the input Bitmap unchanged.
     */
    private void drawFaceDebug(Bitmap bitmap, FirebaseVisionFace face) {

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        canvas.drawRect(face.getBoundingBox(), paint);
        List<FirebaseVisionPoint> points = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        for (FirebaseVisionPoint point : points) {
            canvas.drawCircle(point.getX(), point.getY(), 10, paint);
        }
        Log.d(TAG, "drawDebugPoint: ");
    }

    /**
     * After onLoadError for the old-mask bitmap, onLoaded still follows, so an error here does not
     * always mean loading stopped.
     */
    public interface StatusCallback {
        void onLoaded();

        void onLoadError(String err);
    }

    /**
     * landmarks is the full ALL_POINTS contour, and triangles is the 23-point subset picked in
     * onTrianglePointsDetected.
     */
    public interface PointsCallback {
        void onSuccess(List<FirebaseVisionPoint> landmarks, List<FirebaseVisionPoint> triangles);

        void onError(String msg);
    }

    /**
     * checkFrontalFace sends onStart first and then exactly one of onNoFace, onFaceRejected or
     * onFaceAccepted.
     */
    public interface DetectionCallback {
        void onStart();

        void onError();

        void onNoFace();

        void onFaceRejected();

        void onFaceAccepted();
    }

    public interface LandmarkCallback {
        void onSuccess(List<FirebaseVisionPoint> landmarks);

        void onError(String msg);
    }

    public interface ResultCallback {
        void onStart();

        void onResult(Bitmap bitmap);

        void onError(String msg);

        void onNoFace();

        void onFaceRejected();
    }
}
