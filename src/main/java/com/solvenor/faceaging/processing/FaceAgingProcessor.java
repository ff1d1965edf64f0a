/*
 * Builds two blended portraits: each input face, given as a bitmap with its landmark points, is
 * warped triangle by triangle onto a model picture picked at random from an asset folder, then
 * merged into that picture with OpenCV seamless cloning. The constructor lists the model images in
 * the two asset folders. loadAllLandmarks must then read each model's landmark text file into the
 * boy or girl map before startAging runs, because ageFacePair looks up model landmarks there by
 * image file name. startAging reports onStart on the calling thread and does the work on a new
 * thread, which ends in onResult or onError. The shared triangles list holds landmark index
 * triples that must be valid for the face lists and the model lists alike.
 */
package com.solvenor.faceaging.processing;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class FaceAgingProcessor {
    private Context context;
    private FirebaseVisionFaceDetector faceDetector;
    /**
     * Each entry holds three landmark indices forming one triangle. The same triples index face
     * points and model points, so every list needs more points than the largest index used.
     */
    private List<int[]> triangles;
    /**
     * Set by startAging and read by the worker thread when it finishes, so a later startAging call
     * replaces the callback that an earlier run still in progress will report to.
     */
    private FaceAgingCallback callback;
    /**
     * Asset image names under model_bbboy, with any name containing "txt" left out; filled once in
     * the constructor.
     */
    private String[] boyModels;
    private String[] girlModels;
    /**
     * Shared generator that picks one boy model and one girl model per run.
     */
    private Random random = new Random();

    /**
     * Keyed by model image file name: a model "a.jpg" maps to the points read from
     * model_bbboy/a.txt. Empty until loadBoyLandmarks runs.
     */
    private HashMap<String, List<FirebaseVisionPoint>> boyLandmarks = new HashMap<>();
    private HashMap<String, List<FirebaseVisionPoint>> girlLandmarks = new HashMap<>();

    public FaceAgingProcessor(Context context, FirebaseVisionFaceDetector faceDetector, List<int[]> triangles){
        this.context = context;
        this.faceDetector = faceDetector;
        this.triangles = triangles;
        // Only names are listed here; the matching landmark files are read later by
        // loadAllLandmarks.
        boyModels = listAssetModels("model_bbboy");
        girlModels = listAssetModels("model_bbgirl");
    }

    /**
     * Drops any name that contains "txt" anywhere, so "face.txt" and "txtface.png" are both
     * skipped while "face.png" is kept.
     */
    private String[] listModelFiles(String subFolder){
        File file = FileUtils.getOrCreateDir(context, subFolder);
        String[] list = file.list();
        List<String> models = new ArrayList<String>();
        for(String child: list){
            if(child.contains("txt"))continue;
            models.add(child);
        }
        list = models.toArray(new String[0]);
        return list;
    }

    /**
     * Filters like listModelFiles but over an asset folder. An IOException while listing is
     * printed and yields an empty array, which leaves no model to pick.
     */
    private String[] listAssetModels(String assetFolder){
        try {
            String[] list = context.getAssets().list(assetFolder);
            List<String> models = new ArrayList<String>();
            for(String model: list){
                if(model.contains("txt"))continue;
                models.add(model);
            }
            list = models.toArray(new String[0]);
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * Calls onStart synchronously before starting a plain new thread, so onResult and onError
     * arrive on that worker thread, not on the caller's.
     */
    public void startAging(Bitmap bitmap1, List<FirebaseVisionPoint> face1, Bitmap bitmap2, List<FirebaseVisionPoint> face2, FaceAgingCallback callback) {
        this.callback = callback;
        callback.onStart();
        Runnable runnable = ()->{
            runAging(bitmap1, face1, bitmap2, face2);
        };
        new Thread(runnable).start();
    }

    private void runAging(Bitmap bitmap1, List<FirebaseVisionPoint> face1, Bitmap bitmap2, List<FirebaseVisionPoint> face2) {
        ageFacePair(bitmap1, face1, bitmap2, face2);
    }

    /**
     * Runs the two halves in sequence: face1 onto a random boy model, then face2 onto a random
     * girl model. Both model indices are drawn before either image is loaded.
     */
    private void ageFacePair(Bitmap bitmap1, List<FirebaseVisionPoint> face1, Bitmap bitmap2, List<FirebaseVisionPoint> face2){
        try {
            // nextInt needs a positive bound, so an empty model list throws
            // IllegalArgumentException here, which the IOException handler below does not catch.
            int girlPos = random.nextInt(girlModels.length);
            int boyPos = random.nextInt(boyModels.length);

            String boyPath = "model_bbboy/"+boyModels[boyPos];
            // Loaded from assets on every run; an IOException here skips all remaining steps and
            // goes to the handler.
            Bitmap boyModel = FileUtils.loadBitmapFromAsset(context.getAssets(), boyPath);
            // Without a prior loadAllLandmarks call, the map has no entry for this name and get
            // returns null.
            List<FirebaseVisionPoint> boyModelLandmarks = boyLandmarks.get(boyModels[boyPos]);

            List<Point> face1Points = FaceProcessor.toCvPoints(face1);
            List<Point> modelPoints = FaceProcessor.toCvPoints(boyModelLandmarks);
            // Landmarks 6 to 12 and 24 to 30 of the face, inclusive, are each passed to
            // moveTowards with landmark 127 as target and factor 0.1. Only the face points are
            // adjusted; the model points stay as read.
            for(int i=6; i<=12; i++){
                FaceProcessor.moveTowards(face1Points.get(i), face1Points.get(127), 0.1f);
            }
            for(int i=24; i<=30; i++){
                FaceProcessor.moveTowards(face1Points.get(i), face1Points.get(127), 0.1f);
            }
            // The face is the source and the model is the destination, so the result has the model
            // image's size.
            Bitmap boyResult = seamlessBlend(bitmap1,face1Points, boyModel, modelPoints);

            String girlPath = "model_bbgirl/"+girlModels[girlPos];
            Bitmap girlModel = FileUtils.loadBitmapFromAsset(context.getAssets(), girlPath);
            List<FirebaseVisionPoint> girlModelLandmarks = girlLandmarks.get(girlModels[girlPos]);

            // Same steps as the boy half; modelPoints is reused to hold the girl model's points.
            List<Point> face2Points = FaceProcessor.toCvPoints(face2);
            modelPoints = FaceProcessor.toCvPoints(girlModelLandmarks);
            for(int i=6; i<=12; i++){
                FaceProcessor.moveTowards(face2Points.get(i), face2Points.get(127), 0.1f);
            }
            for(int i=24; i<=30; i++){
                FaceProcessor.moveTowards(face2Points.get(i), face2Points.get(127), 0.1f);
            }
            Bitmap girlResult = seamlessBlend(bitmap2,face2Points, girlModel, modelPoints);
            // Boy result first, girl result second. An IOException goes to onError instead.
            callback.onResult(boyResult,girlResult);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }


    /**
     * Reads boys first and stops at the first IOException, which can leave the girl map empty
     * while the boy map is filled.
     */
    public void loadAllLandmarks() throws IOException {
        loadBoyLandmarks();
        loadGirlLandmarks();
    }


    private void loadBoyLandmarks() throws IOException {
        for(String boyModel: boyModels){
            loadLandmarksInto(boyModel,"model_bbboy", boyLandmarks);
        }
    }


    private void loadGirlLandmarks() throws IOException {
        for(String girlModel: girlModels){
            loadLandmarksInto(girlModel,"model_bbgirl", girlLandmarks);
        }
    }

    /**
     * Takes the image name up to its first dot: "m1.jpg" and "m1.v2.jpg" both become from/m1.txt.
     * A name with no dot makes indexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private void loadLandmarksInto(String model, String from, HashMap<String, List<FirebaseVisionPoint>> toMap) throws IOException {
        String filename = model.substring(0,model.indexOf('.'));
        toMap.put(model, readLandmarksFromAssets(context.getAssets(),from+ File.separator +filename+".txt"));
    }

    /**
     * Each line must start with two fields separated by single spaces, x then y; further fields
     * are ignored and z is set to 0. A line with fewer fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric or empty field, such as the one a double
     * space creates, throws NumberFormatException. The finally block closes the reader in every
     * case.
     */
    private List<FirebaseVisionPoint> readLandmarksFromAssets(AssetManager assetManager, String filePath) throws IOException {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(
                assetManager.open(filePath)));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split(" ");
                Float x = Float.valueOf(data[0]);
                Float y = Float.valueOf(data[1]);
                FirebaseVisionPoint point = new FirebaseVisionPoint(x, y, 0f);
                points.add(point);
            }
        } finally {
            br.close();
        }
        return points;
    }


    /**
     * Reads the same "x y" line format from a file in an app directory; a missing file yields an
     * empty list rather than an exception.
     */
    private List<FirebaseVisionPoint> readLandmarksFromFile(String folder, String fileName) throws IOException {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        File folderFile = FileUtils.getOrCreateDir(context,folder);
        File fileLandmark = new File(folderFile,fileName);
        if(fileLandmark.exists()) {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileLandmark)));
            String line;
            while ((line = br.readLine()) != null) {
                String[] data = line.split(" ");
                Float x = Float.valueOf(data[0]);
                Float y = Float.valueOf(data[1]);
                FirebaseVisionPoint point = new FirebaseVisionPoint(x, y, 0f);
                points.add(point);
            }
            br.close();
        }
        return points;
    }


    /**
     * Morphs two faces halfway. Each intermediate landmark mixes the matching source and
     * destination points by alpha, and every triangle from both images is warped onto that
     * intermediate triangle and blended into a zeroed canvas. The canvas takes the larger width
     * and the larger height of the two images, so pixels outside every triangle stay black.
     */
    private Bitmap blendFaces(Bitmap src, List<FirebaseVisionPoint> pointsSrc, Bitmap dst, List<FirebaseVisionPoint> pointsDst) {
        float alpha = 0.5f;

        // Landmarks of the intermediate face
        List<Point> pointMorph = new ArrayList<>();
        for (int i = 0; i < pointsSrc.size(); i++) {
            // With alpha 0.5, a source x of 100 and a destination x of 140 give 0.5*100 + 0.5*140
            // = 120. pointsDst needs at least as many points as pointsSrc.
            float x = (1 - alpha) * pointsSrc.get(i).getX() + alpha * pointsDst.get(i).getX();
            float y = (1 - alpha) * pointsSrc.get(i).getY() + alpha * pointsDst.get(i).getY();
            pointMorph.add(new Point(x, y));
        }

        Mat pointImg1 = new Mat(src.getHeight(), src.getWidth(), CvType.CV_32FC4);
        Mat pointImg2 = new Mat(dst.getHeight(), dst.getWidth(), CvType.CV_32FC4);
        Utils.bitmapToMat(src, pointImg1);
        Utils.bitmapToMat(dst, pointImg2);

        pointImg1.convertTo(pointImg1, CvType.CV_32FC4);
        pointImg2.convertTo(pointImg2, CvType.CV_32FC4);

        Mat imgZeroCross = Mat.zeros(
                new Size(Math.max(pointImg1.size().width, pointImg2.size().width),Math.max(pointImg1.size().height, pointImg2.size().height)),CvType.CV_32FC4);
        for (int[] trio : triangles) {
            int a = trio[0];
            int b = trio[1];
            int c = trio[2];
            final MatOfPoint tri1 = new MatOfPoint(FaceProcessor.toCvPoint(pointsSrc.get(a)), FaceProcessor.toCvPoint(pointsSrc.get(b)), FaceProcessor.toCvPoint(pointsSrc.get(c)));
            final MatOfPoint tri2 = new MatOfPoint(FaceProcessor.toCvPoint(pointsDst.get(a)), FaceProcessor.toCvPoint(pointsDst.get(b)), FaceProcessor.toCvPoint(pointsDst.get(c)));
            final MatOfPoint triCros = new MatOfPoint(pointMorph.get(a),pointMorph.get(b), pointMorph.get(c));

            blendTriangles(pointImg1, pointImg2,imgZeroCross, tri1, tri2, triCros, alpha);

        }

        Mat imgBgr = new Mat();
        // Going back to 8-bit depth lets matToBitmap write the Mat into a bitmap; the RGB_565
        // format keeps no alpha.
        imgZeroCross.convertTo(imgBgr, CvType.CV_8U);
        Bitmap mergeBitmap = Bitmap.createBitmap(imgBgr.width(), imgBgr.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(imgBgr, mergeBitmap);
        return mergeBitmap;
    }

    /**
     * Each triangle is shifted so that its bounding rectangle's top-left corner becomes the
     * origin. Both source patches are then warped onto the intermediate shape at rectCross size,
     * weighted by 1 - alpha and alpha, summed, and copied into mergeMat only inside the triangle.
     */
    private void blendTriangles(Mat src1, Mat src2,Mat mergeMat, MatOfPoint tri1, MatOfPoint tri2, MatOfPoint triCross, float alpha) {
        Rect rect1 = Imgproc.boundingRect(tri1);
        Rect rect2 = Imgproc.boundingRect(tri2);
        Rect rectCross = Imgproc.boundingRect(triCross);

        //offset point
        Point[] offSetPoint1 = new Point[3];
        Point[] offSetPoint2 = new Point[3];
        Point[] offSetPointCross = new Point[3];

        for (int i = 0; i < 3; i++) {
            offSetPointCross[i] = new Point(triCross.toList().get(i).x - rectCross.x, triCross.toList().get(i).y - rectCross.y);
            offSetPoint1[i] = new Point(tri1.toList().get(i).x - rect1.x, tri1.toList().get(i).y - rect1.y);
            offSetPoint2[i] = new Point(tri2.toList().get(i).x - rect2.x, tri2.toList().get(i).y - rect2.y);
        }
        final MatOfPoint offSetTri1 = new MatOfPoint(offSetPoint1);
        final MatOfPoint offSetTri2 = new MatOfPoint(offSetPoint2);
        final MatOfPoint offSetCrossTri = new MatOfPoint(offSetPointCross);

        // 1 inside the intermediate triangle and 0 outside; after the 8-bit conversion, copyTo
        // writes only the nonzero pixels, so other pixels of the rectangle keep earlier triangles'
        // results.
        Mat mask = Mat.zeros(rectCross.height, rectCross.width, CvType.CV_32FC4);
        // LINE_AA is OpenCV's anti-aliased line type, which softens triangle edges.
        Imgproc.fillConvexPoly(mask, offSetCrossTri, new Scalar(1,1,1), Imgproc.LINE_AA, 0);

        Mat img1Rect = src1.submat(rect1);
        Mat img2Rect = src2.submat(rect2);

        Mat warpImage1 = FaceProcessor.warpImage(img1Rect, offSetTri1, offSetCrossTri, new Size(rectCross.width, rectCross.height));
        Mat warpImage2 = FaceProcessor.warpImage(img2Rect, offSetTri2, offSetCrossTri, new Size(rectCross.width, rectCross.height));

        Mat imgRect = new Mat(warpImage1.rows(), warpImage1.cols(), warpImage1.type());
        // With alpha 0.5, pixel values of 200 from the first warp and 100 from the second give 100
        // + 50 = 150 after the add.
        Core.multiply(warpImage1, new Scalar(1 - alpha, 1 - alpha, 1 - alpha, 1 - alpha), imgRect);

        Mat imgRect2 = new Mat(warpImage2.rows(), warpImage2.cols(), warpImage2.type());
        Core.multiply(warpImage2, new Scalar(alpha, alpha, alpha, alpha), imgRect2);


        Mat imgRect3 = new Mat(imgRect.rows(), imgRect.cols(), imgRect.type());
        Core.add(imgRect, imgRect2, imgRect3);

        // submat shares memory with mergeMat, so the masked copy below writes straight into the
        // merged image.
        Mat copyImg = mergeMat.submat(rectCross);
        Mat imgZeroToMerge = new Mat();
        mask.convertTo(imgZeroToMerge, CvType.CV_8U);


        imgRect3.copyTo(copyImg, imgZeroToMerge);
    }


    // Warps the triangle t1 of img1 onto the triangle t2 and blends it with img2 into img
    private void blendTriangle(Mat img1, Mat img2, Mat img, MatOfPoint t1, MatOfPoint t2, float alpha)

    {

        // Unlike blendTriangles, the second image is not warped: its own patch at r2 is mixed with
        // the warped patch from img1, giving (1 - alpha) * warped + alpha * img2 inside t2. With
        // the 0.4 used by seamlessBlend, that is 60% face and 40% model.
        final Rect r1 = Imgproc.boundingRect(t1);
        final Rect r2 = Imgproc.boundingRect(t2);

        // Offset points by left top corner of the respective rectangles
        final Point[] t1r = new Point[3];
        final Point[] t2r = new Point[3];

        for (int i = 0; i < 3; i++)

        {
            t1r[i] = new Point(t1.toList().get(i).x - r1.x, t1.toList().get(i).y - r1.y);
            t2r[i] = new Point(t2.toList().get(i).x - r2.x, t2.toList().get(i).y - r2.y);
        }
        final MatOfPoint t1Rect = new MatOfPoint(t1r);
        final MatOfPoint t2Rect = new MatOfPoint(t2r);

        // Get mask by filling triangle
        Mat mask = Mat.zeros(new Size(r2.width, r2.height), CvType.CV_32FC4);
        // Filled with 255 so that the 8-bit mask made from it is nonzero inside the triangle.
        Imgproc.fillConvexPoly(mask, t2Rect, new Scalar(255.0, 255.0, 255.0, 255.0), Imgproc.LINE_AA, 0);

        Mat img1Rect = img1.submat(r1);
        Mat img2Rect = img2.submat(r2);

        // Apply the affine transform mapping the source triangle onto the destination triangle
        Mat warpImage1 = FaceProcessor.warpImage(img1Rect, t1Rect, t2Rect, new Size(r2.width, r2.height));
        // Forces float depth so the multiply and add below run on the same type as img2Rect, which
        // seamlessBlend passes as CV_32FC4.
        warpImage1.convertTo(warpImage1, CvType.CV_32FC4);

        // Alpha blend rectangular patches
        Mat imgRect1 = new Mat(warpImage1.rows(), warpImage1.cols(), warpImage1.type());
        Core.multiply(warpImage1, new Scalar(1.0f - alpha, 1.0f - alpha, 1.0f - alpha, 1.0f - alpha), imgRect1);

        Mat imgRect2 = new Mat(img2Rect.rows(), img2Rect.cols(), img2Rect.type());
        Core.multiply(img2Rect, new Scalar(alpha, alpha, alpha, alpha), imgRect2);

        Mat imgRect = new Mat(imgRect1.rows(), imgRect1.cols(), imgRect1.type());
        Core.add(imgRect1, imgRect2, imgRect);

        // Copy triangular region of the rectangular patch to the output image
        Mat imgTarget = img.submat(r2);
        Mat mask8U = Mat.zeros(mask.size(), CvType.CV_8U);
        mask.convertTo(mask8U, CvType.CV_8U);
        // imgTarget is a view into img, so this masked copy updates the output image in place.
        imgRect.copyTo(imgTarget, mask8U);

        // OpenCV Mats hold native memory, and this method runs once per triangle, so buffers are
        // freed here instead of waiting for garbage collection.
        t1Rect.release();
        t2Rect.release();
        warpImage1.release();
        imgRect1.release();
        imgRect2.release();
        imgRect.release();
        mask8U.release();
        mask.release();
    }


    /**
     * Returns the model image img2 with the face from img1 cloned onto it. Each face triangle is
     * warped to the model's matching triangle and blended at 0.4 into a copy of the model.
     * seamlessClone then merges that copy into the model inside the convex hull of the model's
     * triangle corners. The result has img2's size.
     */
    private Bitmap seamlessBlend(Bitmap img1, List<Point> img1Points, Bitmap img2, List<Point> img2Points) {
        Mat src = new Mat();
        Mat dst = new Mat();
        Utils.bitmapToMat(img1, src);
        Utils.bitmapToMat(img2, dst);
        src.convertTo(src, CvType.CV_32FC4);
        dst.convertTo(dst, CvType.CV_32FC4);

        // Copy of the model image that receives the warped face triangles
        Mat morphed = Mat.zeros(dst.size(), CvType.CV_32FC4);
        // Starting from the model's pixels means areas outside every triangle keep the model's
        // look.
        dst.copyTo(morphed);

        for (int[] trio : triangles) {
            int a = trio[0];
            int b = trio[1];
            int c = trio[2];
            final MatOfPoint tri1 = new MatOfPoint(img1Points.get(a), img1Points.get(b), img1Points.get(c));
            final MatOfPoint tri2 = new MatOfPoint(img2Points.get(a), img2Points.get(b), img2Points.get(c));
            // dst stays unchanged as the blend partner for every triangle, while morphed collects
            // the results.
            blendTriangle(src, dst, morphed, tri1, tri2, 0.4f);
            tri1.release();
            tri2.release();
        }


        // Convex hull of the model's triangle corners
        List<Point> hullPoints = new ArrayList<>();
        // Collects every corner, duplicates included; convexHull returns indices into this list,
        // which the loop below maps back to points.
        for (int[] trio : triangles) {
            int a = trio[0];
            int b = trio[1];
            int c = trio[2];
            hullPoints.add(img2Points.get(a));
            hullPoints.add(img2Points.get(b));
            hullPoints.add(img2Points.get(c));
        }
        MatOfPoint hull = new MatOfPoint();
        hull.fromList(hullPoints);
        Mat hullMask = Mat.zeros(dst.size(), CvType.CV_32FC4);
        MatOfInt mIntHull = new MatOfInt();
        Imgproc.convexHull(hull, mIntHull);
        hull.release();
        List<Point> mPointsHull = new ArrayList<>();
        for(int index : mIntHull.toList()){
            mPointsHull.add(hullPoints.get(index));
        }
        mIntHull.release();

        MatOfPoint mHullInit = new MatOfPoint();
        mHullInit.fromList(mPointsHull);

        // Filled with 255 so the mask stays nonzero over the hull after the 8-bit conversion
        // below.
        Imgproc.fillConvexPoly(hullMask, mHullInit, new Scalar(255, 255, 255));
        Rect r = Imgproc.boundingRect(mHullInit);
        // The clone is centered on the middle of the hull's bounding box: a box at x 100, y 150
        // with width 200 and height 250 gives (200, 275). This puts the cloned region back where
        // it was taken from, since morphed and dst have the same size.
        Point center = new Point(r.x + r.width / 2.0f, r.y + r.height / 2.0f);
        mHullInit.release();

        // seamlessClone works on 8-bit images without an alpha channel, so all three Mats are cut
        // to 8-bit depth and then have alpha dropped.
        morphed.convertTo(morphed, CvType.CV_8UC4);
        dst.convertTo(dst, CvType.CV_8UC4);
        hullMask.convertTo(hullMask, CvType.CV_8UC4);

        Imgproc.cvtColor(morphed, morphed, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(dst, dst, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(hullMask, hullMask, Imgproc.COLOR_RGBA2RGB);
        Mat output = Mat.zeros(dst.size(), CvType.CV_8UC4);
        Imgproc.cvtColor(output, output, Imgproc.COLOR_RGBA2RGB);
        // NORMAL_CLONE: the source texture replaces the model's inside the
        // hull mask.
        Photo.seamlessClone(morphed, dst, hullMask, center, output, Photo.NORMAL_CLONE);
        hullMask.release();
        dst.release();
        morphed.release();
        Mat mergeMat = new Mat();
        output.convertTo(mergeMat, CvType.CV_8U);
        output.release();
        // matToBitmap can write the three-channel 8-bit clone result into an RGB_565 bitmap.
        Bitmap mergeBitmap = Bitmap.createBitmap(mergeMat.width(), mergeMat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mergeMat, mergeBitmap);
        mergeMat.release();
        src.release();
        dst.release();
        morphed.release();
        return mergeBitmap;
    }

    /**
     * startAging calls onStart on the caller's thread; onResult or onError follows on the worker
     * thread.
     */
    public interface FaceAgingCallback{
        void onStart();
        void onResult(Bitmap bitmap1, Bitmap bitmap2);
        void onError(String message);
    }

}
