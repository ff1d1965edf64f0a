/*
 * Answers facepp/v3 requests by arithmetic on the uploaded images rather than with a face model as
 * Face++ does. api_key and api_secret are never read, though the real API rejects calls without
 * them. Each image yields at most one face.
 */
package com.solvenor.faceaging.facepp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the Face++ web API (facepp/v3 detect, compare, face/analyze), serving HTTPS on
 * 127.0.0.1 with the key of the JVM's javax.net.ssl.keyStore. It computes from the upload: a face is
 * the bounding box of the pixels that differ clearly from the corner colour, landmarks sit at fixed
 * proportions of it, face_token and attributes come from a hash of the image's pixel bytes, compare's
 * confidence from how alike the two images are. Start: {@link #start(int)} or main [port].
 */
public class FacePlusPlusStandIn {
    private static final String[] LANDMARKS = {"left_eye_center", "right_eye_center",
            "left_eyebrow_upper_left_quarter", "right_eyebrow_upper_right_quarter",
            "mouth_lower_lip_left_contour2", "mouth_lower_lip_right_contour2", "nose_middle_contour",
            "nose_bridge1", "nose_left_contour3", "nose_right_contour3", "mouth_left_corner", "mouth_right_corner"};
    private static final float[] PROPORTIONS = {.3f, .4f, .7f, .4f, .2f, .28f, .8f, .28f, .4f, .82f, .6f, .82f,
            .5f, .62f, .5f, .42f, .4f, .63f, .6f, .63f, .33f, .77f, .67f, .77f};
    private static final String[] ETHNICITIES = {"WHITE", "BLACK", "ASIAN", "INDIA"};
    private static final String[] EMOTIONS = {"anger", "disgust", "fear", "happiness", "neutral", "sadness", "surprise"};
    private static final Map<String, JsonObject> faces = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("facepp.url=https://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpsServer start(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", FacePlusPlusStandIn::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> form = parseForm(exchange.getRequestBody().readAllBytes(), type);
        String attributes = text(form, "return_attributes");
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.equals("/facepp/v3/detect")) {
            reply.add("faces", detect(form.get("image_file"), text(form, "return_landmark"), attributes));
        } else if (path.equals("/facepp/v3/compare")) {
            JsonArray faces1 = detect(form.get("image_file1"), null, null);
            JsonArray faces2 = detect(form.get("image_file2"), null, null);
            if (faces1.size() > 0 && faces2.size() > 0) {
                reply.addProperty("confidence", likeness(form.get("image_file1"), form.get("image_file2")));
            }
            reply.add("faces1", faces1);
            reply.add("faces2", faces2);
        } else if (path.equals("/facepp/v3/face/analyze")) {
            JsonArray found = new JsonArray();
            for (String token : text(form, "face_tokens").split(",")) {
                JsonObject face = faces.get(token.trim());
                if (face == null) {
                    status = 400;
                    reply.addProperty("error_message", "INVALID_FACE_TOKEN: " + token);
                } else {
                    JsonObject analyzed = face.deepCopy();
                    analyzed.add("attributes", attributes(token.trim(), attributes));
                    found.add(analyzed);
                }
            }
            reply.add("faces", found);
        } else {
            status = 404;
            reply.addProperty("error_message", "API_NOT_FOUND");
        }
        // Replies carry only faces, confidence or error_message, without the request_id and
        // time_used fields that Face++ adds to every reply.
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a multipart/form-data or form-urlencoded body, by name. */
    private static Map<String, byte[]> parseForm(byte[] body, String type) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
            return form;
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : ("\r\n" + text).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd < 0 || name < 0 || name > headersEnd) continue;
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The faces of one image: none, or the box of the pixels unlike its corner, remembered by token. */
    private static JsonArray detect(byte[] image, String landmark, String attributes) throws IOException {
        JsonArray found = new JsonArray();
        BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null) return found;
        int width = picture.getWidth();
        int[] pixels = picture.getRGB(0, 0, width, picture.getHeight(), null, 0, width);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (difference(pixels[i], pixels[0]) > 48) {
                left = Math.min(left, i % width);
                top = Math.min(top, i / width);
                right = Math.max(right, i % width);
                bottom = Math.max(bottom, i / width);
            }
        }
        if (right < 0) return found;
        ByteBuffer bytes = ByteBuffer.allocate(4 * pixels.length);
        bytes.asIntBuffer().put(pixels);
        String token = String.format("%032x", new BigInteger(1, Arrays.copyOf(sha256(bytes.array()), 16)));
        JsonObject face = new JsonObject();
        face.addProperty("face_token", token);
        JsonObject rectangle = new JsonObject();
        rectangle.addProperty("top", top);
        rectangle.addProperty("left", left);
        rectangle.addProperty("width", right - left + 1);
        rectangle.addProperty("height", bottom - top + 1);
        face.add("face_rectangle", rectangle);
        faces.put(token, face.deepCopy());
        // Modes 1 and 2 both give these 12 points at fixed proportions of the box; Face++ returns
        // 83 and 106 located points.
        if (landmark != null && (landmark.equals("1") || landmark.equals("2"))) {
            JsonObject points = new JsonObject();
            for (int i = 0; i < LANDMARKS.length; i++) {
                JsonObject point = new JsonObject();
                point.addProperty("x", Math.round(left + PROPORTIONS[2 * i] * (right - left)));
                point.addProperty("y", Math.round(top + PROPORTIONS[2 * i + 1] * (bottom - top)));
                points.add(LANDMARKS[i], point);
            }
            face.add("landmark", points);
        }
        if (attributes != null && !attributes.isEmpty()) face.add("attributes", attributes(token, attributes));
        found.add(face);
        return found;
    }

    /** The asked-for attributes, drawn from the token (a hash of the image's pixel bytes). */
    private static JsonObject attributes(String token, String asked) {
        // Values come from a Random seeded with the token's low 64 bits. So an image always gets
        // the same attributes, not ones read from the face as Face++ does.
        Random random = new Random(new BigInteger(token, 16).longValue());
        List<String> names = Arrays.asList(asked.split(","));
        JsonObject attributes = new JsonObject();
        JsonObject gender = new JsonObject();
        gender.addProperty("value", random.nextBoolean() ? "Male" : "Female");
        JsonObject ethnicity = new JsonObject();
        ethnicity.addProperty("value", ETHNICITIES[random.nextInt(ETHNICITIES.length)]);
        JsonObject quality = new JsonObject();
        quality.addProperty("value", round(40 + 60 * random.nextDouble()));
        quality.addProperty("threshold", 70.1);
        JsonObject skin = new JsonObject();
        skin.addProperty("health", round(100 * random.nextDouble()));
        double[] shares = random.doubles(EMOTIONS.length).toArray();
        double sum = Arrays.stream(shares).sum();
        JsonObject emotion = new JsonObject();
        for (int i = 0; i < EMOTIONS.length; i++) emotion.addProperty(EMOTIONS[i], round(100 * shares[i] / sum));
        JsonObject[] values = {gender, ethnicity, quality, emotion, skin};
        String[] keys = {"gender", "ethnicity", "facequality", "emotion", "skinstatus"};
        for (int i = 0; i < keys.length; i++) {
            if (names.contains(keys[i])) attributes.add(keys[i], values[i]);
        }
        return attributes;
    }

    /** 100 x (1 - mean absolute channel difference / 255) of the two images drawn at 64 x 64. */
    private static double likeness(byte[] image1, byte[] image2) throws IOException {
        BufferedImage a = scaled(image1), b = scaled(image2);
        double total = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) total += difference(a.getRGB(x, y), b.getRGB(x, y));
        }
        // Whole images are compared, background included, where Face++ compares the two faces.
        // Equal images give 100; all black against all white gives 0.
        return round(100 * (1 - total / (64 * 64 * 3) / 255));
    }

    private static BufferedImage scaled(byte[] image) throws IOException {
        BufferedImage small = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(ImageIO.read(new ByteArrayInputStream(image)), 0, 0, 64, 64, null);
        return small;
    }

    /** The sum of the absolute red, green and blue differences of two pixels. */
    private static int difference(int rgb1, int rgb2) {
        int sum = 0;
        for (int shift = 0; shift < 24; shift += 8) sum += Math.abs((rgb1 >> shift & 255) - (rgb2 >> shift & 255));
        return sum;
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
