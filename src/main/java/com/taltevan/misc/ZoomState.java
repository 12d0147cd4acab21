/*
 * Holds a mutable zoom scale, starting at 1, and horizontal and vertical offsets, starting at 0,
 * with plain getters and setters and no checks.
 */
package com.taltevan.misc;

/* package */class ZoomState {
  private float scale = 1.0f;
  private double offsetX = 0;
  private double offsetY = 0;

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(double offsetX) {
    this.offsetX = offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(double offsetY) {
    this.offsetY = offsetY;
  }
}
