/*
 * Draws a horizontal bar as two untextured quads. The first is a black frame scaled by 60 and 10
 * at the position. The second is a coloured fill whose width scales with value over max and which
 * stays against the frame's left edge.
 */
package lorlarex.games.bombsquad.demo.map;

import com.lorlarex.libs.artenus.render.Actor;

import javax.microedition.khronos.opengles.GL10;

public final class ProgressBar extends Actor {
    public ProgressBar( int maxValue )
    {
        value = maxValue;
        max = maxValue;
    }

    public float[] barColor = new float[] { 0.0f, 0.6f, 0.0f };
    public int value, max;
    public void setBarColor( float r, float g, float b )
    {
        barColor[0] = r;
        barColor[1] = g;
        barColor[2] = b;
    }

    public void setValue( int value )
    {
        // Clamped only from above. A value of zero or less draws no fill.
        this.value = Math.min( value, max );
    }

    @Override
    public void setPosition(float x, float y) {
        // Truncates to whole units.
        super.setPosition((int)x, (int)y);
    }

    @Override
    public void draw(GL10 gl) {
        // Requires max to be nonzero.
        final float fraction = (float)value / max;
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPushMatrix();
            gl.glTranslatef(position.x, position.y, 0f);
            gl.glScalef(60f, 10f, 0f);
            gl.glColor4f( 0f, 0f, 0f, alpha );
            gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );
        gl.glPopMatrix();

        if( value > 0 )
        {
            // Filled part stays left-aligned inside the frame
            gl.glPushMatrix();
                // For example, with fraction 0.5 the fill shifts left by 15 units and is scaled to
                // 29 wide.
                gl.glTranslatef(position.x - (1f - fraction) * 60f / 2, position.y, 0f);
                gl.glScalef(fraction * 58, 8f, 0f);
                // The colour is multiplied by alpha, so the fill fades together with the frame.
                gl.glColor4f( barColor[0] * alpha, barColor[1] * alpha, barColor[2] * alpha, alpha );
                gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );
            gl.glPopMatrix();
        }
    }
}
