package com.welvezo.face;

/**
 * What a FaceView reports: the chosen face's text, or a click on the delete cell. Same calls as
 * FacePager.OnFaceActionListener, which FaceView hands it to.
 */
public interface FaceListener extends FacePager.OnFaceActionListener {
}
