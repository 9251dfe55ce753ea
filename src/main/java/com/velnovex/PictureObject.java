/*
 * Plain holder for one picture's data: a byte array, two float arrays held as rotMat and
 * orgRotMat, the imgpath and matpath strings, and the fromfile and frontcam flags. It has no
 * logic; every getter returns the stored reference and every setter replaces it, so arrays are
 * shared with callers rather than copied.
 */
package com.velnovex;

public class PictureObject {

    private byte[] bytes;
    private float[] rotMat;
    private String imgpath;
    private String matpath;

    /**
     * Both flags start false until their setters are called.
     */
    private boolean fromfile = false;
    private boolean frontcam = false;
    private float[] orgRotMat;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public float[] getRotMat() {
        return rotMat;
    }

    public void setRotMat(float[] rotMat) {
        this.rotMat = rotMat;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getMatpath() {
        return matpath;
    }

    public void setMatpath(String matpath) {
        this.matpath = matpath;
    }

    public boolean isFromfile() {
        return fromfile;
    }

    public void setFromfile(boolean fromfile) {
        this.fromfile = fromfile;
    }

    public boolean isFrontcam() {
        return frontcam;
    }

    public void setFrontcam(boolean frontcam) {
        this.frontcam = frontcam;
    }

    public float[] getOrgRotMat() {
        return orgRotMat;
    }

    public void setOrgRotMat(float[] orgRotMat) {
        this.orgRotMat = orgRotMat;
    }

}
