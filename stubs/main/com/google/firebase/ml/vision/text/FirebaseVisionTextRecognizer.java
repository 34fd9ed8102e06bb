package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase ML Vision's cloud text recognizer (firebase-ml-vision, not served): runs
// Debian's `tesseract` on the image, off the main thread, and returns its paragraphs as text
// blocks. A failure (no tesseract, an unreadable image) completes the task with the exception.
public class FirebaseVisionTextRecognizer {

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                source.setResult(new FirebaseVisionText(blocks(recognize(image.getBitmap()))));
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    private static String recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("cannot write the image");
                }
            }
            ProcessBuilder builder = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(new File("/dev/null"));
            // One thread: tesseract's OpenMP threads crawl on a busy machine.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue());
            }
            return text.toString("UTF-8");
        } finally {
            png.delete();
        }
    }

    // A block is a paragraph: lines up to a blank line, each line keeping its line break.
    private static List<FirebaseVisionText.TextBlock> blocks(String text) {
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        // Tesseract ends each page with a form feed, dropped here; the cloud recognizer groups
        // blocks by layout, not by blank lines.
        for (String paragraph : text.replace("\f", "").split("\n\\s*\n")) {
            if (!paragraph.trim().isEmpty()) {
                blocks.add(new FirebaseVisionText.TextBlock(paragraph.replaceAll("^\n+|\\s+$", "") + "\n"));
            }
        }
        return blocks;
    }
}
