/*
 * Launches the app and runs its started sync against a ReinigungApiStub, then waits until the
 * department grid has an adapter. It prints the toolbar title and subtitle, the drawer header and
 * each department name, and renders the decor view at 480 by 800 into a PNG. The server is stopped
 * in finally, so a failed step still releases its port.
 */
package de.garvetix.demo.reinigung;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.stub.ReinigungApiStub;

/**
 * Starts the app as its launcher would, against the server's stand-in, prints what the main
 * screen shows and saves it as target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReinigungApiStub server = new ReinigungApiStub();
        try {
            AppHost.pointSettingsAt(server.getPort());
            ActivityController<MainActivity> main = AppHost.launch();
            AppHost.runStartedSync(main);
            MainActivity activity = main.get();
            GridView grid = activity.findViewById(R.id.gridViewDepartment);
            // Waiting for the adapter rather than for children lets the printout run even when no
            // tile has been laid out.
            AppHost.waitFor(() -> grid.getAdapter() != null);

            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            TextView header = activity.findViewById(R.id.nav_header_name);
            System.out.println("Title:    " + toolbar.getTitle());
            System.out.println("Subtitle: " + toolbar.getSubtitle());
            System.out.println("Drawer:   " + header.getText());
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Department department = (Department) grid.getAdapter().getItem(i);
                // A null item is printed as '(keine)' instead of failing.
                System.out.println("Bereich:  " + (department == null ? "(keine)" : department.getName()));
            }

            View root = activity.getWindow().getDecorView();
            // draw uses the sizes set by measure and layout, so both are forced to exactly 480 by
            // 800 first, matching the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the file lands in target only when
            // the test runs from the module root.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } finally {
            server.stop();
        }
    }
}
