/*
 * Checked exception type that carries only a detail message, passed to its superclass.
 */
package com.mivevo.camera.view;

public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
