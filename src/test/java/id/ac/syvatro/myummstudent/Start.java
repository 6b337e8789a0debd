package id.ac.syvatro.myummstudent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): runs the app from its launcher under Robolectric against the stub
 * campus API, performs the steps given in -Dsteps (separated by ';'), then prints what the screen
 * shows and writes target/screen.png. The launcher is SplashScreen; -Dlauncher=ActivityPilihLogin
 * starts the second launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        try (AppDriver app = AppDriver.launch(System.getProperty("launcher", "SplashScreen"))) {
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    app.step(step);
                }
            }
            System.out.print(app.screen());
            System.out.println("== picture: " + app.screenshot("screen").getAbsolutePath());
        }
    }
}
