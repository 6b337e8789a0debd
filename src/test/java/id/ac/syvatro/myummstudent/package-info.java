/** Real drawing, so that the harness can write a picture of the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package id.ac.syvatro.myummstudent;

import org.robolectric.annotation.GraphicsMode;
