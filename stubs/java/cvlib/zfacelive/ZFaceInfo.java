/*
 * Stand-in for cvlib.zfacelive.ZFaceInfo of the SDK's native vision library (not served): one frame's
 * face result, as ZFaceLiveCapture.detectFace gives it.
 */
package cvlib.zfacelive;

import cvlib.base.Rect;

public class ZFaceInfo {

    public boolean faceDetected;
    /** Turn to the side, -1..1: how far the face lies off the frame's middle across. */
    public float yaw;
    /** Tilt up or down, -1..1: how far the face lies off the frame's middle along the other axis. */
    public float pitch;
    public Rect faceRect = new Rect();
}
