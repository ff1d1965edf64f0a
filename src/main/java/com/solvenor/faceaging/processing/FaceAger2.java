/*
 * Transfers a face onto a model face picture by pairing two point lists by index, one for the face
 * being aged and one for the model. Each triangle in the triangle list is warped from face to
 * model and blended, and the warped area is seamlessly cloned into the untouched model. Model
 * pictures and their landmark text files come from the male_model and female_model asset folders,
 * read by loadModels. The public start and age methods store the callback in one shared field and
 * run detection and warping on new threads; detector listeners chain into alignLandmarks, then
 * warpFace, which reports through onResult.
 */
package com.solvenor.faceaging.processing;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.solvenor.faceaging.processing.FaceProcessor.ResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class FaceAger2 {
    /**
     * One detector serves both the face and the model detections.
     */
    private FirebaseVisionFaceDetector faceDetector;
    /**
     * Asset file names from female_model without txt in them; null until loadModels runs, so the
     * age methods need loadModels first.
     */
    private String[] femaleModelNames;
    private String[] maleModelNames;
    /**
     * Each entry holds three indices into the source list and the target list at once, so every
     * index must be valid in both.
     */
    private List<int[]> triangles;
    /**
     * Keyed by the model picture's asset file name; the value is the point list read from the txt
     * file with the same base name.
     */
    private HashMap<String , List<FirebaseVisionPoint>> maleLandmarks = new HashMap<>();
    private HashMap<String , List<FirebaseVisionPoint>> femaleLandmarks = new HashMap<>();
    /**
     * Each start or age method overwrites this, so a second request made while a first is still
     * running redirects the first's remaining callbacks.
     */
    private ResultCallback callback;
    private Context context;

    /**
     * Models are not loaded here; loadModels has to be called before ageWithRandomModel or
     * ageWithLandmarkModel.
     */
    public FaceAger2(Context context, FirebaseVisionFaceDetector faceDetector, List<int[]> triangles) {
        this.faceDetector = faceDetector;
        this.triangles = triangles;
        this.context = context;
    }

    /**
     * Male first, then female; an IOException from a landmark file stops loading, leaving the
     * names array set but later names with no map entry.
     */
    public void loadModels() throws IOException {
        loadMaleModels();
        loadFemaleModels();
    }

    private void loadMaleModels() throws IOException {
        maleModelNames = listAssetModels("male_model");

        for (String name : maleModelNames) {
            loadLandmarkMap(name, "male_model", maleLandmarks);
        }
    }

    private void loadFemaleModels() throws IOException {
        femaleModelNames = listAssetModels("female_model");
        for (String name : femaleModelNames) {
            loadLandmarkMap(name, "female_model", femaleLandmarks);
        }
    }

    /**
     * Same filter as listAssetModels, but over a directory from FileUtils.getOrCreateDir rather
     * than the assets.
     */
    private String[] listModelFiles(String dirName) {
        File dir = FileUtils.getOrCreateDir(context, dirName);
        String[] names = dir.list();
        List<String> list = new ArrayList<>();
        for (String name : names) {
            // Any name containing txt anywhere is dropped, so a picture named mytxt.png is skipped
            // as well as landmark files.
            if (!name.contains("txt")) list.add(name);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Returns an empty array when the folder is missing, empty, or listing fails; the IOException
     * is only printed.
     */
    private String[] listAssetModels(String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            if (names != null && names.length > 0) {
                List<String> list = new ArrayList<>();
                for (String name : names) {
                    if (!name.contains("txt")) list.add(name);
                }
                return list.toArray(new String[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    /**
     * The base name ends at the first dot: a.b.jpg in male_model reads male_model/a.txt. A name
     * with no dot gives index -1, and substring throws.
     */
    private void loadLandmarkMap(String modelName, String folder, HashMap<String, List<FirebaseVisionPoint>> map) throws IOException {
        int index = modelName.indexOf('.');
        String txtName = modelName.substring(0, index);
        List<FirebaseVisionPoint> landmark = readLandmarkAsset(context.getAssets(), folder + File.separator + txtName + ".txt");
        map.put(modelName,landmark);
    }


    /**
     * Returns an empty list when the file is absent; otherwise each line must hold x and y
     * separated by one space, extra fields are ignored, and a line with fewer throws.
     */
    private List<FirebaseVisionPoint> readLandmarkFile(String folderName, String fileName) throws IOException {
        File dir = FileUtils.getOrCreateDir(context, folderName);
        File file = new File(dir, fileName);
        List<FirebaseVisionPoint> res = new ArrayList<>();
        if (file.exists()) {
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] arr = line.split(" ");
                float x = Float.valueOf(arr[0]);
                float y = Float.valueOf(arr[1]);
                FirebaseVisionPoint p = new FirebaseVisionPoint(x, y, 0f);
                res.add(p);
            }
            reader.close();
        }

        return res;
    }

    /**
     * Same line format as readLandmarkFile, but a missing asset makes open throw IOException
     * instead of giving an empty list; z is set to 0.
     */
    private List<FirebaseVisionPoint> readLandmarkAsset(AssetManager assetManager, String fileName) throws IOException {
        List<FirebaseVisionPoint> res = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] arr = line.split(" ");
            float x = Float.valueOf(arr[0]);
            float y = Float.valueOf(arr[1]);
            FirebaseVisionPoint p = new FirebaseVisionPoint(x, y, 0f);
            res.add(p);
        }
        reader.close();
        return res;
    }

    /**
     * Detects the face in input, then the face in model, and warps input's contour onto the
     * model's; the caller's thread only starts the chain.
     */
    public void startAging(Bitmap input, Bitmap model, ResultCallback resultCallback) {
        callback = resultCallback;
        new Thread(() -> runAging(input, model))
                .start();
    }

    private void runAging(Bitmap input, Bitmap model) {
        detectFaces(input, model);
    }




    /**
     * Picks a model of the requested sex at random; the face's points come later from detection in
     * startFromFaces, and the stored landmarks of the picked model are the target.
     */
    public void ageWithRandomModel(Bitmap face, boolean isMaleProcess, ResultCallback callback) throws IOException {
        Random random = new Random();
        if(isMaleProcess) {
            // nextInt throws IllegalArgumentException when the set is empty, for example when
            // loadModels found no pictures.
            int i = random.nextInt(maleModelNames.length);
            String path = "male_model" + File.separator + maleModelNames[i];
            Bitmap model = FileUtils.loadBitmapFromAsset(context.getAssets(), path);
            startFromFaces(face, model, maleLandmarks.get(maleModelNames[i]), callback);
        } else {
            int i = random.nextInt(femaleModelNames.length);
            String path = "female_model" + File.separator + femaleModelNames[i];
            Bitmap model = FileUtils.loadBitmapFromAsset(context.getAssets(), path);
            startFromFaces(face, model, femaleLandmarks.get(femaleModelNames[i]), callback);
        }
    }

    /**
     * If any landmark fails the bound check, the callback only gets onFaceRejected and no warp starts.
     */
    public void ageWithLandmarkModel(Bitmap face, List<FirebaseVisionPoint> landmark, boolean isMale, ResultCallback resultCallback) throws IOException {
        // OpenCV Rect.contains includes the left and top edges and excludes the right and bottom:
        // on a 200-wide face, x = 199.5 passes and x = 200 fails.
        org.opencv.core.Rect bound = new org.opencv.core.Rect(0, 0, face.getWidth(), face.getHeight());
        for (FirebaseVisionPoint point : landmark) {
            if(!bound.contains(new org.opencv.core.Point(point.getX().floatValue(), point.getY().floatValue()))) {
                resultCallback.onFaceRejected();
                return;
            }
        }
        Random random = new Random();
        // Here the sets are crossed: a face flagged male gets a female model, and otherwise a male
        // model.
        if(!isMale) {
            int i = random.nextInt(maleModelNames.length);
            String path = "male_model" + File.separator + maleModelNames[i];
            Bitmap model = FileUtils.loadBitmapFromAsset(context.getAssets(), path);
            startWarpThread(face, landmark, model, maleLandmarks.get(maleModelNames[i]), resultCallback);
        } else {
            int i = random.nextInt(femaleModelNames.length);
            String path = "female_model" + File.separator + femaleModelNames[i];
            Bitmap model = FileUtils.loadBitmapFromAsset(context.getAssets(), path);
            startWarpThread(face, landmark, model, femaleLandmarks.get(femaleModelNames[i]), resultCallback);
        }
    }

    /**
     * modelLandmark receives whichever set's landmarks the caller chose.
     */
    private void startWarpThread(Bitmap face, List<FirebaseVisionPoint> landmark, Bitmap model, List<FirebaseVisionPoint> modelLandmark, ResultCallback resultCallback) {
        callback = resultCallback;
        // No detection step: both point lists are used exactly as given.
        new Thread(() -> runWarpThread(face, landmark, model, modelLandmark))
                .start();
    }

    private void runWarpThread(Bitmap face, List<FirebaseVisionPoint> landmark, Bitmap model, List<FirebaseVisionPoint> modelLandmark) {
        alignLandmarks(face, landmark, model, modelLandmark);
    }



    /**
     * The caller supplies input's points; only the model is detected, and its largest face's
     * contour becomes the target.
     */
    public void startFromLandmarks(Bitmap input, List<FirebaseVisionPoint> landmark, Bitmap model, ResultCallback resultCallback) {
        callback = resultCallback;
        new Thread(() -> detectFacesForLandmarks(input, landmark, model))
                .start();
    }

    private void detectFacesForLandmarks(Bitmap input, List<FirebaseVisionPoint> landmark, Bitmap model) {
        detectTargetFaces(input, landmark, model);
    }

    /**
     * The reverse of startFromLandmarks: the target points are supplied and only input is
     * detected, with its largest face's contour as the source.
     */
    public void startFromFaces(Bitmap input, Bitmap model, List<FirebaseVisionPoint> targetLandmark, ResultCallback resultCallback) {
        callback = resultCallback;
        new Thread(() -> runFromFaces(input, model, targetLandmark))
                .start();
    }

    private void runFromFaces(Bitmap input, Bitmap model, List<FirebaseVisionPoint> targetLandmark) {
        detectFacesForWarp(input, model, targetLandmark);
    }

    private void detectFaces(Bitmap input, Bitmap model) {
        // onStart is sent only on this path; the other start methods go straight to detection or
        // warping.
        callback.onStart();
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(input);
        faceDetector.detectInImage(image)
                .addOnSuccessListener(firebaseVisionFaces -> onFacesDetected(input,model,firebaseVisionFaces))
                .addOnFailureListener(e -> onDetectFailed(e));
    }

    /**
     * No faces, or no face whose box lies inside the image, ends with onNoFace and no result.
     * The face warped is then picked separately by findFaceWithContour and need not be the one
     * that passed the check.
     */
    private void onFacesDetected(Bitmap input, Bitmap model, List<FirebaseVisionFace> firebaseVisionFaces) {

        if(firebaseVisionFaces.size() == 0) {
            callback.onNoFace();
            return;
        }

        Rect wholeImage = new Rect(0, 0, input.getWidth(), input.getHeight());
        FirebaseVisionFace wholeFace = null;
        for(FirebaseVisionFace face : firebaseVisionFaces) {
            if(FaceProcessor.isRectContained(wholeImage, face.getBoundingBox())) {
                wholeFace = face;
                break;
            }
        }
        if(wholeFace == null) {
            callback.onNoFace();
            return;
        }
        FirebaseVisionFace contourFace = FaceProcessor.findFaceWithContour(firebaseVisionFaces);
        // Alignment moves to a new thread, away from the thread the detector's success listener
        // runs on.
        new Thread(() -> alignFaceContour(input, contourFace, model)).start();
    }

    private void alignFaceContour(Bitmap input, FirebaseVisionFace contourFace, Bitmap model) {
        // The whole ALL_POINTS contour becomes the source list, and the triangle indices address
        // it directly.
        detectTargetFaces(input, contourFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints(), model);
    }

    private void onDetectFailed(Exception e) {
        // The exception is dropped; the callback gets only a fixed message.
        callback.onError("Error when detect face!");
    }


    private void detectTargetFaces(Bitmap input, List<FirebaseVisionPoint> srcFaceLandmark, Bitmap model) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(model);
        faceDetector.detectInImage(image)
                .addOnSuccessListener(firebaseVisionFaces -> onTargetFacesDetected(model, input, srcFaceLandmark, firebaseVisionFaces))
                .addOnFailureListener(e -> onTargetDetectFailed(e));
    }

    /**
     * The same containment gate as onFacesDetected, applied to the model picture; the target is
     * the largest face, which need not be the one that passed.
     */
    private void onTargetFacesDetected(Bitmap model, Bitmap input, List<FirebaseVisionPoint> srcFaceLandmark, List<FirebaseVisionFace> firebaseVisionFaces) {
        if(firebaseVisionFaces.size() == 0) {
            callback.onNoFace();
            return;
        }

        Rect wholeImage = new Rect(0, 0, model.getWidth(), model.getHeight());
        FirebaseVisionFace wholeFace = null;
        for(FirebaseVisionFace face : firebaseVisionFaces) {
            if(FaceProcessor.isRectContained(wholeImage, face.getBoundingBox())) {
                wholeFace = face;
                break;
            }
        }
        if(wholeFace == null) {
            callback.onNoFace();
            return;
        }
        FirebaseVisionFace largestFace = FaceProcessor.findLargestFace(firebaseVisionFaces);
        new Thread(() -> runAlignment(input, srcFaceLandmark, model, largestFace)).start();
    }

    /**
     * The model's contour is the target, so triangle indices must also fit the detected model
     * contour.
     */
    private void runAlignment(Bitmap input, List<FirebaseVisionPoint> srcFaceLandmark, Bitmap model, FirebaseVisionFace largestFace) {
        alignLandmarks(input, srcFaceLandmark, model, largestFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints());
    }

    private void onTargetDetectFailed(Exception e) {
        callback.onError("Error when detect face!");
    }


    private void detectFacesForWarp(Bitmap input, Bitmap model, List<FirebaseVisionPoint> landmark) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(input);
        faceDetector.detectInImage(image)
                .addOnSuccessListener(firebaseVisionFaces -> onWarpFacesDetected(input,model, landmark ,firebaseVisionFaces))
                .addOnFailureListener(e -> onWarpDetectFailed(e));
    }

    /**
     * The gate runs on input here, and input's largest face supplies the source points for the
     * supplied target landmarks.
     */
    private void onWarpFacesDetected(Bitmap input, Bitmap model, List<FirebaseVisionPoint> landmark, List<FirebaseVisionFace> firebaseVisionFaces) {

        if(firebaseVisionFaces.size() == 0) {
            callback.onNoFace();
            return;
        }
        Rect wholeImage = new Rect(0, 0, input.getWidth(), input.getHeight());
        FirebaseVisionFace wholeFace = null;
        for(FirebaseVisionFace face : firebaseVisionFaces) {
            if(FaceProcessor.isRectContained(wholeImage, face.getBoundingBox())) {
                wholeFace = face;
                break;
            }
        }
        if(wholeFace == null) {
            callback.onNoFace();
            return;
        }
        FirebaseVisionFace largestFace = FaceProcessor.findLargestFace(firebaseVisionFaces);
        new Thread(() -> runWarp(input, largestFace, model, landmark)).start();
    }

    private void runWarp(Bitmap input, FirebaseVisionFace largestFace, Bitmap model, List<FirebaseVisionPoint> landmark) {
        alignLandmarks(input, largestFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints(), model, landmark);
    }

    private void onWarpDetectFailed(Exception e) {
        callback.onError("Error when detect face!");
    }





    /**
     * Only the source points are adjusted before warping; target points keep their detected or
     * stored positions.
     */
    private void alignLandmarks(Bitmap input, List<FirebaseVisionPoint> srcFaceLandmark, Bitmap model, List<FirebaseVisionPoint> targetFaceLandmark) {
        List<org.opencv.core.Point> sourcePoints = FaceProcessor.toCvPoints(srcFaceLandmark);
        List<org.opencv.core.Point> targetPoints = FaceProcessor.toCvPoints(targetFaceLandmark);

        // Shift two ranges of source points towards reference point 127
        int center = 127;
        // Point 127 lies outside both ranges, so every step pulls towards the same position; the
        // source list needs at least 128 points, or get throws.
        for (int i = 6; i <= 12; i++) {
            org.opencv.core.Point p = sourcePoints.get(i);
            org.opencv.core.Point center2 = sourcePoints.get(center);
            FaceProcessor.moveTowards(p, center2, 0.10f);
        }

        for (int i = 24; i <= 30; i++) {
            FaceProcessor.moveTowards(sourcePoints.get(i), sourcePoints.get(center), 0.10f);
        }

        warpFace(input, sourcePoints, model, targetPoints);



    }

    private void warpFace(Bitmap input, List<org.opencv.core.Point> sourcePoints, Bitmap model, List<org.opencv.core.Point> targetPoints) {
        Mat source = new Mat();
        Mat target = new Mat();
        org.opencv.android.Utils.bitmapToMat(input, source);
        org.opencv.android.Utils.bitmapToMat(model, target);
        // The float four-channel copies let warpTriangle blend with fractional values before the
        // single conversion back to 8 bit.
        source.convertTo(source, org.opencv.core.CvType.CV_32FC4);
        target.convertTo(target, org.opencv.core.CvType.CV_32FC4);
        Imgproc.cvtColor(source, source, Imgproc.COLOR_RGB2RGBA);


        // erodedTarget starts as a copy of the model and collects the warped triangles, while
        // target stays the untouched model used for blending and as the clone destination.
        Mat erodedTarget = Mat.zeros(target.size(), org.opencv.core.CvType.CV_32FC4);
        target.copyTo(erodedTarget);


        // dt lists the target point at every triangle corner, so a point shared by several
        // triangles repeats; the hull is unaffected by repeats.
        List<org.opencv.core.Point> dt = new ArrayList<>();

        for(int[] indice : triangles) {
            int i1 = indice[0];
            int i2 = indice[1];
            int i3 = indice[2];
            dt.add(targetPoints.get(i1));
            dt.add(targetPoints.get(i2));
            dt.add(targetPoints.get(i3));
        }

        org.opencv.core.MatOfPoint targetDt = new org.opencv.core.MatOfPoint();
        targetDt.fromList(dt);
        org.opencv.core.MatOfInt convexIndices = new org.opencv.core.MatOfInt();
        // convexHull returns indices into dt, which are mapped back to points to get the face
        // outline.
        Imgproc.convexHull(targetDt, convexIndices);
        targetDt.release();
        List<org.opencv.core.Point> points = new ArrayList<>();
        for (Integer index : convexIndices.toList()) {
            points.add(dt.get(index));
        }
        convexIndices.release();
        org.opencv.core.MatOfPoint targetFace = new org.opencv.core.MatOfPoint();
        targetFace.fromList(points);

        Mat mask = Mat.zeros(target.size(), org.opencv.core.CvType.CV_32FC4);
        // The hull is filled with 255 on the first three channels; the fourth stays 0, and it is
        // dropped later when the mask becomes three-channel.
        Imgproc.fillConvexPoly(mask, targetFace, new Scalar(255,255,255));
        org.opencv.core.Rect face = Imgproc.boundingRect(targetFace);
        // The clone center is the middle of the hull's bounding box: a box at x=40, y=60 that is
        // 200 wide and 240 high gives (140, 180).
        org.opencv.core.Point center = new org.opencv.core.Point(face.x + face.width / 2.0f, face.y + face.height / 2.0f);
        targetFace.release();

        for(int[] indice : triangles) {
            int i1 = indice[0];
            int i2 = indice[1];
            int i3 = indice[2];

            org.opencv.core.MatOfPoint source_tri = new org.opencv.core.MatOfPoint(sourcePoints.get(i1), sourcePoints.get(i2), sourcePoints.get(i3));
            org.opencv.core.MatOfPoint target_tri = new org.opencv.core.MatOfPoint(targetPoints.get(i1), targetPoints.get(i2), targetPoints.get(i3));
            // With 0.3, each triangle keeps 30% of the model's pixel and takes 70% from the warped
            // source.
            float alpha = 0.3f;
            warpTriangle(source, target, erodedTarget, source_tri, target_tri, alpha);

            source_tri.release();
            target_tri.release();
        }

        source.release();


        // seamlessClone works on 8-bit three-channel images, so the float four-channel mats are
        // converted down and alpha is dropped before cloning.
        erodedTarget.convertTo(erodedTarget, org.opencv.core.CvType.CV_8UC4);
        target.convertTo(target, org.opencv.core.CvType.CV_8UC4);
        mask.convertTo(mask, org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor(erodedTarget, erodedTarget, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(target, target, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_RGBA2RGB);

        Mat output = Mat.zeros(target.size(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor(output, output, Imgproc.COLOR_RGBA2RGB);
        // Clones the warped model inside the mask into the untouched model around center, so the
        // face region takes on the model's surrounding colours.
        Photo.seamlessClone(erodedTarget, target, mask, center, output, Photo.NORMAL_CLONE);

        erodedTarget.release();
        target.release();
        mask.release();

        Mat res = new Mat();
        output.convertTo(res, org.opencv.core.CvType.CV_8U);
        output.release();

        // output takes target's size, so the result has the model picture's dimensions; RGB_565
        // has no alpha, matching the three-channel res.
        Bitmap resultBitmap = Bitmap.createBitmap(res.width(), res.height(), Bitmap.Config.RGB_565);
        org.opencv.android.Utils.matToBitmap(res, resultBitmap);
        res.release();
        // Delivered on this worker thread, not the main thread.
        callback.onResult(resultBitmap);
    }











    /**
     * Works on patches cut at each triangle's rectangle. Vertices are shifted by the rectangle's x
     * and y: with x=100 and y=60, vertex (120, 80) becomes (20, 20).
     */
    private void warpTriangle(Mat source, Mat target, Mat erodedTarget, org.opencv.core.MatOfPoint sourceTri, org.opencv.core.MatOfPoint targetTri, float alpha) {
        org.opencv.core.Rect sRect = Imgproc.boundingRect(sourceTri);
        org.opencv.core.Rect tRect = Imgproc.boundingRect(targetTri);

        org.opencv.core.Point[] sTris = new org.opencv.core.Point[3];
        org.opencv.core.Point[] tTris = new org.opencv.core.Point[3];

        for(int i = 0; i < 3; i++) {
            sTris[i] =  new org.opencv.core.Point(sourceTri.toList().get(i).x - sRect.x, sourceTri.toList().get(i).y - sRect.y);
            tTris[i] =  new org.opencv.core.Point(targetTri.toList().get(i).x - tRect.x, targetTri.toList().get(i).y - tRect.y);
        }

        org.opencv.core.MatOfPoint sPolys = new org.opencv.core.MatOfPoint(sTris);
        org.opencv.core.MatOfPoint tPolys = new org.opencv.core.MatOfPoint(tTris);

        // The mask uses the same tRect.width by tRect.height size passed to warpImage, so the mask and the
        // warped patch line up pixel for pixel.
        Mat targetMask = Mat.zeros(new Size(tRect.width, tRect.height), org.opencv.core.CvType.CV_32FC4);
        // The triangle interior gets 1 in the first three channels and 0 in the fourth, and
        // LINE_AA leaves fractional values along the edges.
        Imgproc.fillConvexPoly(targetMask, tPolys, new Scalar(1,1,1), Imgproc.LINE_AA, 0);
        // A view into source at the source triangle's box, so sRect must lie inside source or
        // submat throws.
        Mat srcPatch = source.submat(sRect);
        // tarPatch is only read here, so overlapping triangles blend against the model's own
        // pixels, never against earlier output.
        Mat tarPatch = target.submat(tRect);
        Mat warpedSrcPatch = FaceProcessor.warpImage(srcPatch, sPolys, tPolys, new Size(tRect.width, tRect.height));
        warpedSrcPatch.convertTo(warpedSrcPatch, org.opencv.core.CvType.CV_32FC4);
        Mat tmp1 = new Mat(warpedSrcPatch.rows(), warpedSrcPatch.cols(), warpedSrcPatch.type());
        // Per channel, result = warped*(1-alpha) + model*alpha: with alpha 0.3, warped 200 and
        // model 100 give 140 + 30 = 170.
        Core.multiply(warpedSrcPatch, new Scalar(1.0f - alpha, 1.0f - alpha, 1.0f - alpha, 1.0f - alpha), tmp1);
        warpedSrcPatch.release();
        Mat tmp2 = new Mat(tarPatch.rows(), tarPatch.cols(), tarPatch.type());
        Core.multiply(tarPatch, new Scalar(alpha, alpha, alpha, alpha), tmp2);
        Mat result = new Mat(tmp1.rows(), tmp1.cols(), tmp1.type());
        Core.add(tmp1, tmp2, result);
        tmp1.release();
        tmp2.release();
        // A view into erodedTarget, so the masked copy below writes the triangle straight into the
        // shared output, and later triangles overwrite earlier ones where they overlap.
        Mat erodedTar = erodedTarget.submat(tRect);
        Mat mask8U = Mat.zeros(targetMask.size(), org.opencv.core.CvType.CV_8U);
        // The depth conversion keeps four channels, so the mask matches result for copyTo; edge
        // values round to 0 or 1, and the fourth channel stays 0, so erodedTarget's alpha is left
        // as it was.
        targetMask.convertTo(mask8U, org.opencv.core.CvType.CV_8U);
        targetMask.release();
        result.copyTo(erodedTar, mask8U);
        result.release();
        mask8U.release();
        sPolys.release();
        tPolys.release();
        srcPatch.release();
        tarPatch.release();
        erodedTar.release();
    }
}
