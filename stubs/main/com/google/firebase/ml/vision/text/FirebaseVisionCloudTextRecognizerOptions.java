package com.google.firebase.ml.vision.text;

// Stand-in for Firebase ML Vision (firebase-ml-vision, not served): the cloud recognizer's options.
// Tesseract's automatic page segmentation reads dense text, the one model the app asks for.
public class FirebaseVisionCloudTextRecognizerOptions {
    public static final int DENSE_MODEL = 2;

    private FirebaseVisionCloudTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder setModelType(int modelType) {
            return this;
        }

        public FirebaseVisionCloudTextRecognizerOptions build() {
            return new FirebaseVisionCloudTextRecognizerOptions();
        }
    }
}
