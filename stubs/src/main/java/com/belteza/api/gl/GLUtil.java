// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.gl;

import com.jogamp.opengl.GL2;

public class GLUtil {

	/** The three axes as red, green and blue lines; the last flag is not read by this stand-in. */
	public static void renderAxis(GL2 gl, float length, float lineWidth, boolean flag) {
		gl.glLineWidth(lineWidth);
		gl.glBegin(GL2.GL_LINES);
		gl.glColor3f(1, 0, 0);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(length, 0, 0);
		gl.glColor3f(0, 1, 0);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(0, length, 0);
		gl.glColor3f(0, 0, 1);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(0, 0, length);
		gl.glEnd();
	}
}
