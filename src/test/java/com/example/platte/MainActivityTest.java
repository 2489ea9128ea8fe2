/*
 * Robolectric tests that launch MainActivity and render its up1platte view into a bitmap with
 * native graphics. frame() draws one frame after the queued redraw has run. swipe() sends a
 * down/up pair and then draws, so each check sees the state after one frame. Tests read the view's
 * fields directly and compare them with pixel counts, the next redraw's delay or the rectangles
 * drawn.
 */
package com.example.platte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private up1platte view;
    private Bitmap bitmap;
    private Canvas canvas;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView makes the view the only child of the content frame, so child 0 is the
        // up1platte instance.
        view = (up1platte) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Bitmap creation rejects a zero size, so setup() must already have laid the view out; the
        // sizes match, so pixel and view coordinates coincide.
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /** Runs the redraw that the last frame scheduled, then draws the next frame. */
    private void frame() {
        shadowMainLooper().runToEndOfTasks();
        bitmap.eraseColor(Color.WHITE);
        view.draw(canvas);
    }

    private void swipe(float xDown, float yDown, float xUp, float yUp) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and the up comes 100 ms later, so the view sees only the
        // swipe's two end points.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xDown, yDown, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xUp, yUp, 0));
        frame();
    }

    private long redrawDelay() {
        // The clock is not advanced after frame(), so this is the delay the view asked for, 25 ms
        // at start.
        return shadowMainLooper().getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private double angleStep() {
        double al = view.al;
        frame();
        // Adding 360 before the modulo keeps a wrap positive, e.g. 355 to 0 reads as 5.
        return (view.al - al + 360) % 360;
    }

    private double travel() {
        double moveOffset = view.moveOffset;
        frame();
        return view.moveOffset - moveOffset;
    }

    private int pixels(int top, int bottom, boolean blue) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // blue=false counts near-black pixels; blue=true counts pixels with low red and
                // green and blue above 150.
                if (Color.red(c) < 100 && Color.green(c) < 100 && (blue ? Color.blue(c) > 150 : Color.blue(c) < 100)) n++;
            }
        }
        return n;
    }

    @Test
    public void launcherShowsAnimationThatRunsByItself() {
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        for (int i = 0; i < 3; i++) {
            // Each frame advances al by 5 and leaves exactly one task queued, 25 ms ahead.
            assertEquals(5, angleStep(), 0);
            assertEquals(1, queue.internalGetSize());
            assertEquals(25, redrawDelay());
        }
        // An up without a prior down; drawing afterwards must queue nothing and paint black midway
        // between (leftX,leftY) and (rightX,rightY).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
        int queued = queue.internalGetSize();
        view.draw(canvas);
        assertEquals(queued, queue.internalGetSize());
        assertEquals(Color.BLACK, bitmap.getPixel((view.leftX + view.rightX) / 2, (view.leftY + view.rightY) / 2));
    }

    @Test
    public void helpTextGoesAtFirstRelease() {
        frame();
        // Rows 0 to 94 hold dark pixels before any touch and none after the first release.
        assertTrue(pixels(0, 95, false) > 0);
        swipe(100, 100, 150, 150);
        assertEquals(0, pixels(0, 95, false));
    }

    @Test
    public void horizontalSwipeSetsTravelWithinLimits() {
        double travel = travel();
        swipe(100, 200, 200, 200);
        // A rightward 100-px swipe gives 45 and a leftward one 30, so each steps al0 by 15.
        assertEquals(45, view.al0, 0);
        assertTrue(travel() > travel);
        swipe(200, 200, 100, 200);
        assertEquals(30, view.al0, 0);
        swipe(100, 200, 150, 210);
        assertEquals(30, view.al0, 0);
        swipe(200, 200, 100, 200);
        swipe(200, 200, 100, 200);
        // After two more leftward swipes al0 is 0 and moveOffset stops changing.
        assertEquals(0, travel(), 0);
        for (int i = 0; i < 7; i++) swipe(100, 200, 200, 200);
        // Seven rightward steps from 0 would reach 105, but al0 stops at 90; thirteen leftward
        // ones stop at -90.
        assertEquals(90, view.al0, 0);
        for (int i = 0; i < 13; i++) swipe(200, 200, 100, 200);
        assertEquals(-90, view.al0, 0);
        assertTrue(travel() < 0);
    }

    @Test
    public void verticalSwipeSetsSpeedLevelWithinLimits() {
        // Upward swipes raise the step 5 to 10 to 20 and no further; a downward one halves it.
        swipe(160, 300, 160, 200);
        assertEquals(10, angleStep(), 0);
        swipe(160, 300, 160, 200);
        swipe(160, 300, 160, 200);
        assertEquals(20, angleStep(), 0);
        swipe(160, 200, 160, 300);
        assertEquals(10, angleStep(), 0);
        for (int i = 0; i < 2; i++) swipe(160, 200, 160, 300);
        // Below step 5, downward swipes double the redraw delay 25 to 50 to 100, which is kept; an
        // upward swipe halves it.
        assertEquals(50, redrawDelay());
        for (int i = 0; i < 2; i++) swipe(160, 200, 160, 300);
        assertEquals(100, redrawDelay());
        swipe(160, 300, 160, 200);
        assertEquals(50, redrawDelay());
    }

    @Test
    public void diagonalSwipesTurnDiagnosticDisplayOnAndOff() {
        int w = view.getWidth(), h = view.getHeight();
        // The lower-left to upper-right diagonal turns on a border with equal red and blue and
        // blue pixels in the top 120 rows; the other diagonal removes both.
        swipe(0.05f * w, 0.95f * h, 0.95f * w, 0.05f * h);
        int border = bitmap.getPixel(1, h / 2);
        assertTrue(border != Color.WHITE && Color.red(border) == Color.blue(border));
        assertTrue(pixels(0, 120, true) > 0);
        swipe(0.05f * w, 0.05f * h, 0.95f * w, 0.95f * h);
        assertEquals(Color.WHITE, bitmap.getPixel(1, h / 2));
        assertEquals(0, pixels(0, 120, true));
    }

    @Test
    public void gridPointsNearArmEndsTurnRedOrGreenAndShake() {
        List<double[]> rects = new ArrayList<>();
        canvas = new Canvas(bitmap) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new double[] {paint.getColor(), top});
                super.drawRect(left, top, right, bottom, paint);
            }
        };
        Set<Integer> colours = new HashSet<>();
        // 72 frames of 5 each span 360 of al.
        for (int f = 0; f < 72; f++) {
            rects.clear();
            frame();
            assertEquals(49 * 11, rects.size());
            for (int i = 0; i < rects.size(); i++) {
                // Rectangles come column by column, 11 rows each; i=264 is column 24, at centerX,
                // row 0, at baseY.
                int x = view.centerX + (i / 11 - 24) * view.columnspacing, y = view.baseY + i % 11 * view.rowspacing;
                int lx = view.leftX - x, ly = view.leftY - y, rx = view.rightX - x, ry = view.rightY - y;
                double d = Math.min(Math.sqrt(lx * lx + ly * ly), Math.sqrt(rx * rx + ry * ry));
                // Red within 1.5 crankRadius of the nearer end point, green within 3, gray beyond.
                int colour = d < 1.5 * view.crankRadius ? Color.RED : d < 3 * view.crankRadius ? Color.GREEN : Color.GRAY;
                double top = rects.get(i)[1];
                assertEquals(colour, (int) rects.get(i)[0]);
                // Gray cells sit exactly idy above their row; in the first row no cell is drawn
                // higher than that.
                if (colour == Color.GRAY) assertEquals(y - view.idy, top, 0);
                if (i % 11 == 0) assertTrue(top >= y - view.idy);
                colours.add(colour);
            }
        }
        // All three colours must appear over the 72 frames.
        assertEquals(3, colours.size());
    }
}
