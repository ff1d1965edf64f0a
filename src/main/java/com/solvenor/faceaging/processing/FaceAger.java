/*
 * Ages a face in a photo by detecting it on background threads, then warping each triangle of a
 * shared triangulation from a reference image (sourceBitmap with contourPoints) onto the detected
 * contour. Control runs startDetection, then detectFaces, then onFacesDetected on the detector's
 * success listener, then processFace on a second new thread, then morphContour, applyAging and
 * blendTriangle once per triangle. Every step reports through the callback field set in
 * startDetection. Each index in triangles must be valid both for the detected ALL_POINTS contour
 * and for contourPoints, because the same index picks matching vertices from both lists.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class FaceAger {
    private FirebaseVisionFaceDetector detector;
    private Bitmap sourceBitmap;
    /**
     * Points of sourceBitmap in the same order as a detected face's ALL_POINTS contour; applyAging
     * uses them as the aged-side vertices.
     */
    private List<FirebaseVisionPoint> contourPoints;
    /**
     * Each array's first three entries are vertex indices into both point lists; any further
     * entries are ignored.
     */
    private List<int[]> triangles;
    /**
     * Assigned in startDetection; every later step reads it, so a second startDetection call
     * redirects reports of a run still in progress.
     */
    private FaceProcessor.ResultCallback callback;

    public FaceAger(FirebaseVisionFaceDetector detector, Bitmap sourceBitmap, List<FirebaseVisionPoint> contourPoints, List<int[]> triangles) {
        this.detector = detector;
        this.sourceBitmap = sourceBitmap;
        this.contourPoints = contourPoints;
        this.triangles = triangles;
    }

    private void morphFace(Bitmap image, FirebaseVisionFace face) {
        morphContour(image, face, sourceBitmap);
    }

    /**
     * The detected face's ALL_POINTS contour supplies the source vertices, and the reference
     * bitmap with contourPoints supplies the aged side.
     */
    private void morphContour(Bitmap image, FirebaseVisionFace face, Bitmap srcImage) {
        try {
            // Any exception here ends the run with onError.
            applyAging(image, face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints(), srcImage, contourPoints);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("Error when aging face!");
        }
    }

    /**
     * Returns at once; detection starts on a new thread and results arrive only through the
     * callback.
     */
    public void startDetection(Bitmap bitmap, FaceProcessor.ResultCallback callback) {
        this.callback = callback;
        Runnable runnableFrame = () -> {
            detectInBackground(bitmap);
        };
        Thread threadFrame = new Thread(runnableFrame);
        threadFrame.start();
    }

    private void detectInBackground(Bitmap bitmap) {
        detectFaces(bitmap);
    }

    private void detectFaces(Bitmap bitmap) {
        callback.onStart();
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        // detectInImage is asynchronous, so this method returns before either listener runs.
        detector.detectInImage(image)
                .addOnSuccessListener(faces -> onFacesDetected(bitmap, faces))
                .addOnFailureListener(e -> onDetectionError(e));
    }

    private void onFacesDetected(Bitmap image, List<FirebaseVisionFace> faces) {
        // No face at all reports onNoFace, not an error.
        if (faces.size() == 0) {
            callback.onNoFace();
            return;
        }
        // Rect.contains accepts left <= x < right, so for a 640x480 image a contour point needs x
        // in 0..638 and y in 0..478.
        Rect constrainRect = new Rect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        FirebaseVisionFace face = null;
        // This loop only decides whether any face's box fits inside the image; the face processed
        // next is chosen separately by findFaceWithContour.
        for (FirebaseVisionFace f : faces) {
            if (FaceProcessor.isRectContained(constrainRect, f.getBoundingBox())) {
                face = f;
                break;
            }
        }
        if (face == null) {
            callback.onNoFace();
            return;
        }
        FirebaseVisionFace finalFace = FaceProcessor.findFaceWithContour(faces);
        List<FirebaseVisionPoint> facePoints = finalFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        for (FirebaseVisionPoint point : facePoints) {
            // A contour point outside the image ends the run with onFaceRejected and no result; this
            // keeps every triangle's bounding rectangle inside the image.
            if (!constrainRect.contains(point.getX().intValue(), point.getY().intValue())) {
                callback.onFaceRejected();
                return;
            }
        }
        // The OpenCV work runs on its own thread rather than inside the detector's success
        // listener.
        Runnable processFaceTask = () -> processFace(image, finalFace);
        Thread processFaceThread = new Thread(processFaceTask);
        processFaceThread.start();
    }

    private void processFace(Bitmap image, FirebaseVisionFace face) {
        morphFace(image, face);
    }

    private void onDetectionError(Exception e) {
        callback.onError("Error when detect face!");
    }

    /**
     * Blends the reference (aged) face into the photo: builds a hull mask over all triangle
     * vertices, blends every triangle into finalImage, seamlessly clones that patch into the
     * photo, then halves saturation and hands the bitmap to onResult. Native Mats are released as
     * soon as each is no longer needed.
     */
    private void applyAging(Bitmap image, List<FirebaseVisionPoint> sourcePoints, Bitmap aged, List<FirebaseVisionPoint> agedPoints) {
        Mat imageMat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_32FC4);
        Mat agedImageMat = new Mat(aged.getHeight(), aged.getWidth(), CvType.CV_32FC4);
        Utils.bitmapToMat(image, imageMat);
        Utils.bitmapToMat(aged, agedImageMat);

        // bitmapToMat fills 8-bit RGBA data, so this converts both images to float for the
        // per-triangle arithmetic.
        imageMat.convertTo(imageMat, CvType.CV_32FC4);
        agedImageMat.convertTo(agedImageMat, CvType.CV_32FC4);

        // Allocate new image
        Mat finalImage = Mat.zeros(imageMat.size(), CvType.CV_32FC4);

        // Every triangle vertex is added, shared vertices included; the hull below only needs the
        // outer ones.
        List<Point> sourceList = new ArrayList<>();
        for (int[] triangle : triangles) {
            int id1 = triangle[0];
            int id2 = triangle[1];
            int id3 = triangle[2];
            sourceList.add(FaceProcessor.toCvPoint(sourcePoints.get(id1)));
            sourceList.add(FaceProcessor.toCvPoint(sourcePoints.get(id2)));
            sourceList.add(FaceProcessor.toCvPoint(sourcePoints.get(id3)));
        }

        // create MatOfPoint
        MatOfPoint matOfSrcPoint = new MatOfPoint();
        matOfSrcPoint.fromList(sourceList);

        // Find convex hull
        MatOfInt hull = new MatOfInt();
        // The int variant returns indices into sourceList rather than coordinates, which the
        // following loop maps back to points.
        Imgproc.convexHull(matOfSrcPoint, hull);
        matOfSrcPoint.release();

        // Collect the convex hull points
        MatOfPoint hullPoints = new MatOfPoint();
        List<Integer> indexes = hull.toList();
        List<Point> hullPointsList = new ArrayList<>();

        for (Integer index : indexes) {
            hullPointsList.add(sourceList.get(index));
        }
        hull.release();
        hullPoints.fromList(hullPointsList);

        // Create a blank mask
        Mat mask = Mat.zeros(imageMat.size(), CvType.CV_32FC4);

        // Fill in the convex hull area to white color
        Imgproc.fillConvexPoly(mask, hullPoints, new Scalar(255,255,255));

        // Find center for cloning
        org.opencv.core.Rect rectangle = Imgproc.boundingRect(hullPoints);
        // seamlessClone centres the masked patch here; a hull box at x=100, y=80 with size 200x240
        // gives (200, 200).
        Point centerOfRectangle = new Point((rectangle.x + rectangle.width/2.0f), (rectangle.y + rectangle.height/2.0f));

        hullPoints.release();

        // Pixels of finalImage outside every triangle stay zero, and a later triangle overwrites
        // any overlap with an earlier one.
        for (int[] triangle : triangles) {
            // Fetch three points of the triangle
            int id1 = triangle[0];
            int id2 = triangle[1];
            int id3 = triangle[2];

            // Find the points in source image
            MatOfPoint triangle_source = new MatOfPoint(
                    FaceProcessor.toCvPoint(sourcePoints.get(id1)),
                    FaceProcessor.toCvPoint(sourcePoints.get(id2)),
                    FaceProcessor.toCvPoint(sourcePoints.get(id3))
                    );
            // Find points in aged image
            MatOfPoint triangle_aged = new MatOfPoint(
                    FaceProcessor.toCvPoint(agedPoints.get(id1)),
                    FaceProcessor.toCvPoint(agedPoints.get(id2)),
                    FaceProcessor.toCvPoint(agedPoints.get(id3))
            );
            // Blend a single triangle
            blendTriangle(
                    imageMat,
                    agedImageMat,
                    finalImage,
                    triangle_source,
                    triangle_aged,
                    0.5f
            );
            triangle_source.release();
            triangle_aged.release();
        }

        // Calculate result image
        finalImage.convertTo(finalImage, CvType.CV_8UC4);
        imageMat.convertTo(imageMat, CvType.CV_8UC4);
        mask.convertTo(mask, CvType.CV_8UC4);


        // seamlessClone works on 8-bit three-channel images, so all three inputs are converted to
        // 8-bit and stripped of alpha first.
        Imgproc.cvtColor(finalImage, finalImage, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_RGBA2RGB);


        // Preallocated with the photo's size as the destination that seamlessClone writes into.
        Mat finalResult = Mat.zeros(imageMat.size(), CvType.CV_8UC4);
        Imgproc.cvtColor(finalResult, finalResult, Imgproc.COLOR_RGBA2RGB);

        // NORMAL_CLONE: the source texture replaces the destination inside the mask.
        Photo.seamlessClone(finalImage, imageMat, mask, centerOfRectangle, finalResult, Photo.NORMAL_CLONE);

        mask.release();
        agedImageMat.release();
        finalImage.release();

        Mat rgbaMat = new Mat();
        finalResult.convertTo(rgbaMat, CvType.CV_8U);
        finalResult.release();

        // RGB_565 holds no alpha, matching the three-channel clone result.
        Bitmap resultBitmap= Bitmap.createBitmap(rgbaMat.width(), rgbaMat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(rgbaMat, resultBitmap);
        rgbaMat.release();
        imageMat.release();
        finalImage.release();

        // Saturation 0.5 moves each colour halfway toward its grey value; 1 would leave it
        // unchanged and 0 would give greyscale.
        Bitmap desaturatedImage = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(desaturatedImage);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        // Only the desaturated copy reaches onResult; the intermediate bitmap is recycled once
        // drawn.
        resultBitmap.recycle();
        callback.onResult(desaturatedImage);
    }

    /**
     * Warps the pixels of t2 in img2 into the shape of t1, scales them by alpha, combines them
     * with img1's pixels under t1, and writes only the pixels inside t1 into imgMorph. Both
     * bounding rectangles must lie inside their images, or submat throws and morphContour reports
     * onError.
     */
    private void blendTriangle(
            Mat img1,
            Mat img2,
            Mat imgMorph,
            MatOfPoint t1,
            MatOfPoint t2,
            float alpha) {
        // Find bounding rectangle for each triangle
        org.opencv.core.Rect r1 = Imgproc.boundingRect(t1);
        org.opencv.core.Rect r2 = Imgproc.boundingRect(t2);
        // Offset points inside rectangles
        Point[] offsetTriangle1 = new Point[3],

                offsetTriangle2 = new Point[3];
        // Vertices become relative to their rectangle's corner: a vertex at (120, 90) with r1 at
        // (100, 80) becomes (20, 10).
        for (int i = 0; i < 3; ++i) {
            offsetTriangle1[i] =
                    new Point(t1.toList().get(i).x - r1.x, t1.toList().get(i).y - r1.y);
            offsetTriangle2[i] =
                    new Point(t2.toList().get(i).x - r2.x, t2.toList().get(i).y - r2.y);
        }
        // Create arrays of points for Triangles
        MatOfPoint triangle1 = new MatOfPoint(offsetTriangle1);
        MatOfPoint triangle2 = new MatOfPoint(offsetTriangle2);

        // Find the size of bounding rectangle
        Size size1 = new Size(r1.width, r1.height);

        // Create a mask image filled with zeros
        Mat mask = Mat.zeros(size1, CvType.CV_32FC4);
        // Fill in the triangle's area to white color
        Imgproc.fillConvexPoly(mask,
                triangle1,
                new Scalar(1.0,1.0,1.0),
                Imgproc.LINE_AA, 0);

        // Get content of bounding rectangle
        Mat rec1 = img1.submat(r1);
        Mat rec2 = img2.submat(r2);

        // Warped Image
        Mat imgRect = FaceProcessor.warpImage(rec2, triangle2, triangle1, size1);

        Mat scaledRect = Mat.zeros(imgRect.rows(), imgRect.cols(), imgRect.type());
        // All four channels, alpha included, are scaled; with alpha 0.5 a value of 200 becomes
        // 100.
        Core.multiply(imgRect, new Scalar(alpha, alpha, alpha, alpha), scaledRect);
        imgRect.release();

        // linearBurnBlend takes bitmaps, so both patches go through ARGB_8888 bitmaps and the
        // result comes back as a float Mat.
        Bitmap bmp1 = Bitmap.createBitmap(rec1.width(), rec1.height(), Bitmap.Config.ARGB_8888);
        FaceProcessor.copyMatToBitmap(rec1, bmp1);
        Bitmap bmp2 = Bitmap.createBitmap(scaledRect.width(), scaledRect.height(), Bitmap.Config.ARGB_8888);
        FaceProcessor.copyMatToBitmap(scaledRect, bmp2);
        scaledRect.release();
        Bitmap bmp = ImageUtils.getInstance().linearBurnBlend(bmp1,bmp2);

        bmp1.recycle();
        bmp2.recycle();

        Mat blendedMatrix = new Mat();
        Utils.bitmapToMat(bmp, blendedMatrix);
        blendedMatrix.convertTo(blendedMatrix, CvType.CV_32FC4);
        bmp.recycle();

        // Copy triangular region of the rectangular to aged image
        // Get mask by filling triangle
        Mat destinations = imgMorph.submat(r1);
        Mat maskMat = new Mat();
        mask.convertTo(maskMat, CvType.CV_8U);
        blendedMatrix.copyTo(destinations, maskMat);
        blendedMatrix.release();


        // Cleaning
        triangle1.release();
        triangle2.release();
        mask.release();
        maskMat.release();
    }
}
