package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

// Stand-in for Firebase ML Vision (firebase-ml-vision, not served): the entry point to the
// recognizers. The cloud text recognizer runs the local tesseract program instead of the cloud.
public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    /**
     * The options are ignored here.
     */
    public FirebaseVisionTextRecognizer getCloudTextRecognizer(FirebaseVisionCloudTextRecognizerOptions options) {
        return new FirebaseVisionTextRecognizer();
    }
}
