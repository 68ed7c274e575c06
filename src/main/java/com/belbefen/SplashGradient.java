/*
 * Fills the whole view with a two-colour linear gradient whose end points scale with the view's
 * size. The colours are read once, when the class loads, from the application stored by
 * MainApplication, so the class must not load before MainApplication.onCreate has run. Each size
 * change rebuilds the shader and requests a redraw, and onDraw paints the canvas with it.
 */
package com.belbefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SplashGradient extends View {

  private static final float[] LOCATIONS = { 0.99f, 0.99f  };
  private static final int[] COLORS = {
          ContextCompat.getColor(MainApplication.app, R.color.primaryColor),
          ContextCompat.getColor(MainApplication.app, R.color.secondaryColor)
  };
  /**
   * Start and end are fractions of width and height: a 200x400 view gets a gradient from (-100, 0)
   * to (200, 200).
   */
  private static final float[] START_POS = { -0.5f, 0  };
  private static final float[] END_POS = { 1f, .5f };
  
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int[] mSize = {0,0};

  public SplashGradient(Context context, AttributeSet attributeSet){
    super(context, attributeSet);
  }

  @Override
  protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
    // The new size is kept so drawGradient can turn the fractional positions into pixels.
    mSize = new int[] {xNew,yNew};
    drawGradient();
  }

  private void drawGradient(){
    LinearGradient shader = new LinearGradient(
            START_POS[0]*mSize[0],START_POS[1]*mSize[1],END_POS[0]*mSize[0], END_POS[1]*mSize[1], COLORS, LOCATIONS,
            Shader.TileMode.CLAMP);
    mPaint.setShader(shader);
    // invalidate() schedules onDraw so the replaced shader is used at once.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawPaint(mPaint);
  }
}
