/*
 * Holds a shadow kind and float parameters read by the drawing actors.
 */
package com.lorlarex.libs.artenus.render;

public final class Shadow {
  int type;
  float[] values;
  
  public Shadow(int shadowType, float[] shadowValues) {
    this.type = shadowType;
    this.values = shadowValues;
  }
}
